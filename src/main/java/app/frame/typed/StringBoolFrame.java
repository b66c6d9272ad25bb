package app.frame.typed;

import java.util.ArrayList;

/**
 * Subtype 11 frame: prefix block, a string, then the flag as one byte.
 */
public class StringBoolFrame extends PrefixedFrame {
   private String str;
   private boolean bFlag;

   public StringBoolFrame(byte b, int num, String str, boolean bln) {
      super(b, num);
      this.str = str;
      this.bFlag = bln;
      this.subtype = (byte)11;
   }

   public StringBoolFrame(String str, boolean bln) {
      this((byte)0, 0, str, bln);
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.appendString(this.buildList(), this.str);
      // The flag is sent as exactly 1 or 0.
      if (this.bFlag) {
         list.add((byte)1);
      } else {
         list.add((byte)0);
      }

      return this.toByteArray(list);
   }
}
