package app.frame.legacy;

/**
 * Subtype -111 frame carrying one string.
 */
public class LegacyLabelFrame extends LegacyFrame {
   private String txt;

   public LegacyLabelFrame(String txt) {
      this.txt = txt;
      this.subtype = (byte)-111;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(super.buildList(), this.txt));
   }
}
