/*
 * Prefixed frame with subtype 11 that writes the deviceUuid string after the recipe prefix, then 1
 * or 0 for turnOn.
 */
package app.frame.typed;

import java.util.ArrayList;

public class StringBoolFrame extends PrefixedFrame {
   private String deviceUuid;
   private boolean turnOn;

   public StringBoolFrame(byte recipeType, int recipeId, String deviceUuid, boolean turnOn) {
      super(recipeType, recipeId);
      this.deviceUuid = deviceUuid;
      this.turnOn = turnOn;
      this.subtype = (byte)11;
   }

   public StringBoolFrame(String deviceUuid, boolean turnOn) {
      // Recipe type 0 makes PrefixedFrame write only the zero type byte, with no recipeId bytes.
      this((byte)0, 0, deviceUuid, turnOn);
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.appendString(this.buildList(), this.deviceUuid);
      if (this.turnOn) {
         list.add((byte)1);
      } else {
         list.add((byte)0);
      }

      return this.toByteArray(list);
   }
}
