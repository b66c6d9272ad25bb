package app.frame.typed;

import java.util.ArrayList;

/**
 * Subtype -127 frame with the same layout as StringBoolFrame: prefix block, a string, then the
 * flag byte.
 */
public class StringBoolToggleFrame extends PrefixedFrame {
   private String str;
   private boolean bFlag;

   public StringBoolToggleFrame(byte b, int num, String str, boolean bln) {
      super(b, num);
      this.str = str;
      this.bFlag = bln;
      this.subtype = (byte)-127;
   }

   public StringBoolToggleFrame(String str, boolean bln) {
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
