package app.frame.typed;

import com.obvetec.scsdk.util.ByteUtils;
import java.util.ArrayList;

/**
 * Prefix block, a string, then a 4-byte int; subclasses set the subtype.
 */
public class StringIntFrame extends PrefixedFrame {
   /**
    * Kept apart from the superclass recipeId, which is only sent when the recipe type is nonzero.
    */
   private int value;
   private String deviceUuid;

   public StringIntFrame(byte recipeType, int recipeId, String deviceUuid, int value) {
      super(recipeType, recipeId);
      this.deviceUuid = deviceUuid;
      this.value = value;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> arrayList = this.appendString(this.buildList(), this.deviceUuid);
      // The trailing int is always written, whatever the recipe type byte.
      ArrayList<Byte> result = ByteUtils.appendBytes(arrayList, ByteUtils.intToBytes4(this.value));
      return this.toByteArray(result);
   }
}
