/*
 * Text frame with subtype -57 that writes the alarmOn flag and then the gatewayUuid string after
 * the base list.
 */
package app.frame.text;

import java.util.ArrayList;

public class BoolTextFrame extends TextFrame {
   private boolean alarmOn;
   private String gatewayUuid;

   public BoolTextFrame(boolean alarmOn, String gatewayUuid) {
      this.alarmOn = alarmOn;
      this.gatewayUuid = gatewayUuid;
      this.subtype = (byte)-57;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.buildList();
      // The boolean takes up exactly one byte, 1 for true and 0 for false, and it always comes
      // before the string.
      if (this.alarmOn) {
         list.add((byte)1);
      } else {
         list.add((byte)0);
      }

      list = this.appendString(list, this.gatewayUuid);
      return this.toByteArray(list);
   }
}
