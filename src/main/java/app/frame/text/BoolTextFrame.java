package app.frame.text;

import java.util.ArrayList;

/**
 * Subtype -57 frame: the flag byte comes first, then the string.
 */
public class BoolTextFrame extends TextFrame {
   private boolean bFlag;
   private String str;

   public BoolTextFrame(boolean bln, String str) {
      this.bFlag = bln;
      this.str = str;
      this.subtype = (byte)-57;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.buildList();
      // The flag is sent as exactly 1 or 0, ahead of the string.
      if (this.bFlag) {
         list.add((byte)1);
      } else {
         list.add((byte)0);
      }

      list = this.appendString(list, this.str);
      return this.toByteArray(list);
   }
}
