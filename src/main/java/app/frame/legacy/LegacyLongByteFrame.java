package app.frame.legacy;

import java.util.ArrayList;

/**
 * Subtype -104 frame: lng1, lng2, the byte, then the string last.
 */
public class LegacyLongByteFrame extends LegacyFrame {
   private long lng2;
   private long lng1;
   private byte b;
   private String str;

   public LegacyLongByteFrame(long lng1, long lng2, byte b, String str1) {
      this.subtype = (byte)-104;
      this.lng1 = lng1;
      this.lng2 = lng2;
      this.b = b;
      this.str = str1;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.appendLong(this.appendLong(this.buildList(), this.lng1), this.lng2);
      list.add(this.b);
      return this.toByteArray(this.appendString(list, this.str));
   }
}
