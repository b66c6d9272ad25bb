/*
 * Text frame with subtype -52 whose payload is the feedback string, appended after the list from
 * buildList.
 */
package app.frame.text;

public class SimpleTextFrame extends TextFrame {
   private String feedback;

   public SimpleTextFrame(String feedback) {
      this.feedback = feedback;
      this.subtype = (byte)-52;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(this.buildList(), this.feedback));
   }
}
