package app.frame.text;

import com.obvetec.scsdk.util.ByteUtils;
import java.util.ArrayList;

/**
 * Subtype -37 frame whose locale is sent as a single byte.
 */
public class IntFrame extends TextFrame {
   private int locale;

   public IntFrame(int locale) {
      this.locale = locale;
      this.subtype = (byte)-37;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.buildList();
      // The locale is packed into one byte, so values above one byte are not kept whole.
      list.add(ByteUtils.intToByte(this.locale));
      return this.toByteArray(list);
   }
}
