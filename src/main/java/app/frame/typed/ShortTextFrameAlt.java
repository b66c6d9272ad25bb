/*
 * StringIntFrame with subtype 19; the two-argument constructor passes recipe type 0, so no
 * recipeId is written.
 */
package app.frame.typed;

public class ShortTextFrameAlt extends StringIntFrame {
   public ShortTextFrameAlt(String deviceUuid, int value) {
      this((byte)0, 0, deviceUuid, value);
   }

   public ShortTextFrameAlt(byte recipeType, int recipeId, String deviceUuid, int value) {
      super(recipeType, recipeId, deviceUuid, value);
      this.subtype = (byte)19;
   }
}
