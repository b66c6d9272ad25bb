package app.frame.text;

import com.obvetec.scsdk.util.ByteUtils;
import java.util.ArrayList;

/**
 * Subtype -37 frame whose count is sent as a single byte.
 */
public class IntFrame extends TextFrame {
   private int count;

   public IntFrame(int num) {
      this.count = num;
      this.subtype = (byte)-37;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.buildList();
      // The count is packed into one byte, so values above one byte are not kept whole.
      list.add(ByteUtils.intToByte(this.count));
      return this.toByteArray(list);
   }
}
