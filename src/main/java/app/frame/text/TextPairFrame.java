package app.frame.text;

/**
 * Subtype -63 frame: two strings, str1 then str2.
 */
public class TextPairFrame extends TextFrame {
   private String str1;
   private String str2;

   public TextPairFrame(String str1, String str2) {
      this.str1 = str1;
      this.str2 = str2;
      this.subtype = (byte)-63;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(this.appendString(this.buildList(), this.str1), this.str2));
   }
}
