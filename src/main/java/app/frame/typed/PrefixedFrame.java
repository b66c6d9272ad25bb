/*
 * Base for type 65 frames: buildList extends the parent list with a recipe type byte and, when
 * that byte is nonzero, a 4-byte recipeId. Subclasses build their payload on top of this list, so
 * it always begins with the prefix block.
 */
package app.frame.typed;

import app.packet.Packet2;
import com.obvetec.scsdk.util.ByteUtils;
import java.util.ArrayList;

public class PrefixedFrame extends Packet2 {
   private byte recipeType;
   private int recipeId;

   public PrefixedFrame(byte recipeType, int recipeId) {
      this.type = (byte)65;
      this.extended = false;
      this.recipeType = recipeType;
      this.recipeId = recipeId;
   }

   @Override
   protected ArrayList<Byte> buildList() {
      ArrayList<Byte> list = super.buildList();
      // For example, recipeType 0 adds only one zero byte, while recipeType 1 adds 1 followed by
      // the four bytes from intToBytes4(recipeId).
      list.add(this.recipeType);
      // the 4-byte value follows only when the prefix byte is set
      return this.recipeType != 0 ? ByteUtils.appendBytes(list, ByteUtils.intToBytes4(this.recipeId)) : list;
   }
}
