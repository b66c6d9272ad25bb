/*
 * StringIntFrame with subtype 20; the two-argument constructor passes recipe type 0, so no
 * recipeId is written.
 */
package app.frame.typed;

public class ShortCountFrame extends StringIntFrame {
   public ShortCountFrame(String deviceUuid, int value) {
      this((byte)0, 0, deviceUuid, value);
   }

   public ShortCountFrame(byte recipeType, int recipeId, String deviceUuid, int value) {
      super(recipeType, recipeId, deviceUuid, value);
      this.subtype = (byte)20;
   }
}
