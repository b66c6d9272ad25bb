package app.frame.text;

import java.util.ArrayList;

/**
 * Subtype -40 frame: a string followed by one trailing byte.
 */
public class TextByteFrame extends TextFrame {
   private String str;
   private byte b;

   public TextByteFrame(String str, byte b) {
      this.str = str;
      this.b = b;
      this.subtype = (byte)-40;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.appendString(this.buildList(), this.str);
      list.add(this.b);
      return this.toByteArray(list);
   }
}
