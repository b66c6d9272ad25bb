package app.frame.text;

/**
 * Subtype -42 frame: three strings in constructor order.
 */
public class TripleTextFrame extends TextFrame {
   private String str1;
   private String str2;
   private String str3;

   public TripleTextFrame(String str1, String str2, String str3) {
      this.str1 = str1;
      this.str2 = str2;
      this.str3 = str3;
      this.subtype = (byte)-42;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(this.appendString(this.appendString(this.buildList(), this.str1), this.str2), this.str3));
   }
}
