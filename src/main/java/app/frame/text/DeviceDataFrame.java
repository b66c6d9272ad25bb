/*
 * Text frame with subtype -56 that serializes gatewayUuid, an action byte and the byte list of a
 * Recipe, and exposes the action and the recipe id to callers.
 */
package app.frame.text;

import app.recipe.Recipe;
import java.util.ArrayList;

public class DeviceDataFrame extends TextFrame {
   private String gatewayUuid;
   private byte action;
   private Recipe recipe;

   public DeviceDataFrame(String gatewayUuid, byte action, Recipe recipe) {
      this.gatewayUuid = gatewayUuid;
      this.action = action;
      this.recipe = recipe;
      this.subtype = (byte)-56;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.appendString(this.buildList(), this.gatewayUuid);
      list.add(this.action);
      // recipe must be non-null here, and also in getRecipeId.
      list.addAll(this.recipe.toByteList());
      return this.toByteArray(list);
   }

   /**
    * Reads the id from the held Recipe each time it is called, so the result follows whatever that
    * object returns.
    */
   public int getRecipeId() {
      return this.recipe.getRecipeId();
   }

   public byte getAction() {
      return this.action;
   }
}
