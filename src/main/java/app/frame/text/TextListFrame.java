package app.frame.text;

import java.util.ArrayList;

/**
 * Subtype -39 frame: two strings, a count, then that many strings from texts.
 */
public class TextListFrame extends TextFrame {
   private long argLong;
   private ArrayList<String> texts;
   private String argStr;
   private String argStr1;

   public TextListFrame(String str, String str1, long lng, ArrayList<String> list) {
      this.argStr = str;
      this.argStr1 = str1;
      this.argLong = lng;
      this.texts = list;
      this.subtype = (byte)-39;
   }

   public String nextSequence() {
      return this.argStr1;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.appendString(this.buildList(), this.argStr);
      list = this.appendString(list, this.argStr1);
      // argLong is both sent and used as the loop bound.
      list = this.appendLong(list, this.argLong);

      // texts must hold at least argLong entries, or get throws IndexOutOfBoundsException.
      for(int i = 0; i < this.argLong; ++i) {
         list = this.appendString(list, this.texts.get(i));
      }

      return this.toByteArray(list);
   }
}
