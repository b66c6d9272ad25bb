package app.frame.text;

/**
 * Subtype -41 frame carrying one string.
 */
public class LabelTextFrame extends TextFrame {
   private String txt;

   public LabelTextFrame(String txt) {
      this.txt = txt;
      this.subtype = (byte)-41;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(super.buildList(), this.txt));
   }
}
