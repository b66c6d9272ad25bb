package app.frame.legacy;

/**
 * Subtype -109 frame carrying one string.
 */
public class LegacyTextFrame extends LegacyFrame {
   private String txt;

   public LegacyTextFrame(String txt) {
      this.txt = txt;
      this.subtype = (byte)-109;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(super.buildList(), this.txt));
   }
}
