package app.frame.text;

/**
 * Subtype -60 frame: two strings, str1 then str2.
 */
public class TwoTextFrame extends TextFrame {
   private String str1;
   private String str2;

   public TwoTextFrame(String str1, String str2) {
      this.str1 = str1;
      this.str2 = str2;
      this.subtype = (byte)-60;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(this.appendString(this.buildList(), this.str1), this.str2));
   }
}
