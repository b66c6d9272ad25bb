package app.frame.typed;

import java.util.ArrayList;

/**
 * Subtype 12 frame: prefix block, a string, then one trailing byte.
 */
public class StringByteFrame extends PrefixedFrame {
   private String deviceUuid;
   private byte level;

   public StringByteFrame(byte recipeType, int recipeId, String deviceUuid, byte level) {
      super(recipeType, recipeId);
      this.deviceUuid = deviceUuid;
      this.level = level;
      this.subtype = (byte)12;
   }

   public StringByteFrame(String deviceUuid, byte level) {
      this((byte)0, 0, deviceUuid, level);
   }

   @Override
   public byte[] toBytes() {
      // The string comes after the prefix block, so level is always the last byte.
      ArrayList<Byte> list = this.appendString(this.buildList(), this.deviceUuid);
      list.add(this.level);
      return this.toByteArray(list);
   }
}
