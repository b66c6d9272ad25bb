package app.frame.text;

/**
 * Subtype -52 frame carrying one string.
 */
public class SimpleTextFrame extends TextFrame {
   private String txt;

   public SimpleTextFrame(String txt) {
      this.txt = txt;
      this.subtype = (byte)-52;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(this.buildList(), this.txt));
   }
}
