package app.frame.text;

import java.util.ArrayList;

/**
 * Subtype -36 frame: a string, a long, then one byte, in that order.
 */
public class TextLongByteFrame extends TextFrame {
   private String str;
   private long lng;
   private byte b;

   public TextLongByteFrame(String str, long lng, byte b) {
      this.str = str;
      this.lng = lng;
      this.b = b;
      this.subtype = (byte)-36;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.appendString(this.buildList(), this.str);
      // The long is placed between the string and the trailing byte.
      list = this.appendLong(list, this.lng);
      list.add(this.b);
      return this.toByteArray(list);
   }
}
