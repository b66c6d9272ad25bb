/*
 * Legacy frame with subtype -104 that serializes two longs, one raw byte and a string onto the
 * base list from buildList.
 */
package app.frame.legacy;

import java.util.ArrayList;

/**
 * Subtype -104 frame: startTime, number, the byte, then the string last.
 */
public class LegacyLongByteFrame extends LegacyFrame {
   private long number;
   private long startTime;
   private byte b;
   private String account;

   public LegacyLongByteFrame(long startTime, long number, byte b, String account) {
      this.subtype = (byte)-104;
      this.startTime = startTime;
      this.number = number;
      this.b = b;
      this.account = account;
   }

   @Override
   public byte[] toBytes() {
      // The appendLong calls are nested and run innermost first, so startTime is written before
      // number even though number is declared first; b then follows the second long with no
      // conversion.
      ArrayList<Byte> list = this.appendLong(this.appendLong(this.buildList(), this.startTime), this.number);
      list.add(this.b);
      return this.toByteArray(this.appendString(list, this.account));
   }
}
