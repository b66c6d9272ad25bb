package app.frame.text;

import java.util.ArrayList;

/**
 * Subtype -48 frame carrying one string, which nextSequence returns.
 */
public class SingleTextFrame extends TextFrame {
   private String txt;

   public SingleTextFrame(String txt) {
      this.txt = txt;
      this.subtype = (byte)-48;
   }

   public String nextSequence() {
      return this.txt;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.buildList();
      list = this.appendString(list, this.txt);
      return this.toByteArray(list);
   }
}
