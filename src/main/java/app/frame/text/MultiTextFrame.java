package app.frame.text;

import java.util.ArrayList;

/**
 * Subtype -45 frame: four strings, then n cast to a single byte.
 */
public class MultiTextFrame extends TextFrame {
   private String str1;
   private String str2;
   private String str3;
   private String str;
   private int n = 1;

   /**
    * The fields do not follow the parameter names; the wire order is str1, str, str3, str2.
    */
   public MultiTextFrame(String str, String str3, String str2, String str1, int n) {
      this.str1 = str1;
      this.str2 = str;
      this.str3 = str3;
      this.str = str2;
      this.subtype = (byte)-45;
      this.n = n;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> arrayList = this.appendString(this.buildList(), this.str1);
      arrayList = this.appendString(arrayList, this.str2);
      arrayList = this.appendString(arrayList, this.str3);
      ArrayList<Byte> result = this.appendString(arrayList, this.str);
      // Only the low 8 bits of n are sent, so 257 is sent as 1.
      result.add((byte)this.n);
      return this.toByteArray(result);
   }
}
