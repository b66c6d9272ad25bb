package app.frame.typed;

import java.util.ArrayList;

/**
 * Subtype 12 frame: prefix block, a string, then one trailing byte.
 */
public class StringByteFrame extends PrefixedFrame {
   private String str;
   private byte b2;

   public StringByteFrame(byte b, int num, String str, byte b2) {
      super(b, num);
      this.str = str;
      this.b2 = b2;
      this.subtype = (byte)12;
   }

   public StringByteFrame(String str, byte b) {
      this((byte)0, 0, str, b);
   }

   @Override
   public byte[] toBytes() {
      // The string comes after the prefix block, so b2 is always the last byte.
      ArrayList<Byte> list = this.appendString(this.buildList(), this.str);
      list.add(this.b2);
      return this.toByteArray(list);
   }
}
