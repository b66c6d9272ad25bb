package app.frame.legacy;

/**
 * Subtype -98 frame carrying one string.
 */
public class LegacyCommandFrame extends LegacyFrame {
   private String txt;

   public LegacyCommandFrame(String txt) {
      this.txt = txt;
      this.subtype = (byte)-98;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(super.buildList(), this.txt));
   }
}
