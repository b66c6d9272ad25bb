package app.frame.text;

import java.util.ArrayList;

/**
 * Subtype -54 frame: the byte comes first, then two strings.
 */
public class ByteTextPairFrame extends TextFrame {
   private String str;
   private byte b;
   private String str1;

   public ByteTextPairFrame(byte b, String str, String str1) {
      this.b = b;
      this.str = str;
      this.str1 = str1;
      this.subtype = (byte)-54;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.buildList();
      list.add(this.b);
      list = this.appendString(list, this.str);
      list = this.appendString(list, this.str1);
      return this.toByteArray(list);
   }
}
