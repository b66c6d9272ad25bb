package app.frame.text;

import java.util.ArrayList;

/**
 * Subtype -53 frame: str1, str, then b; the accessors return these same fields.
 */
public class TextByteAccessorFrame extends TextFrame {
   private byte b;
   private String str1;
   private String str;

   public TextByteAccessorFrame(String str1, String str, byte b) {
      this.str1 = str1;
      this.str = str;
      this.b = b;
      this.subtype = (byte)-53;
   }

   public String nextSequence() {
      return this.str1;
   }

   public byte getSuffix() {
      return this.b;
   }

   public String getName() {
      return this.str;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.appendString(this.buildList(), this.str1);
      list = this.appendString(list, this.str);
      list.add(this.b);
      return this.toByteArray(list);
   }
}
