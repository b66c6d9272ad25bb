package app.frame.typed;

import com.obvetec.scsdk.util.ByteUtils;
import java.util.ArrayList;

/**
 * Prefix block, a string, then a 4-byte int; subclasses set the subtype.
 */
public class StringIntFrame extends PrefixedFrame {
   /**
    * Kept apart from the superclass num, which is only sent when the prefix is nonzero.
    */
   private int num;
   private String str;

   public StringIntFrame(byte prefix, int type, String txt, int num) {
      super(prefix, type);
      this.str = txt;
      this.num = num;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> arrayList = this.appendString(this.buildList(), this.str);
      // The trailing int is always written, whatever the prefix byte.
      ArrayList<Byte> result = ByteUtils.appendBytes(arrayList, ByteUtils.intToBytes4(this.num));
      return this.toByteArray(result);
   }
}
