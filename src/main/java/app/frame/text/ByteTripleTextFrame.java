package app.frame.text;

import java.util.ArrayList;

/**
 * Subtype -62 frame: a byte, then str1, str2, str3, in argument order.
 */
public class ByteTripleTextFrame extends TextFrame {
   private String str1;
   private String str3;
   private byte b;
   private String str2;

   public ByteTripleTextFrame(byte b, String str1, String str2, String str3) {
      this.b = b;
      this.str1 = str1;
      this.str2 = str2;
      this.str3 = str3;
      this.subtype = (byte)-62;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.buildList();
      list.add(this.b);
      list = this.appendString(list, this.str1);
      list = this.appendString(list, this.str2);
      list = this.appendString(list, this.str3);
      return this.toByteArray(list);
   }
}
