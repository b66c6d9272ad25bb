package app.frame.text;

/**
 * Subtype -61 frame carrying one string.
 */
public class PrefixedTextFrame extends TextFrame {
   private String str;

   public PrefixedTextFrame(String str) {
      this.str = str;
      this.subtype = (byte)-61;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(super.buildList(), this.str));
   }
}
