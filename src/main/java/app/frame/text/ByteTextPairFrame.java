/*
 * Text frame with subtype -54 that writes the action byte and then the account and name strings,
 * in that order.
 */
package app.frame.text;

import java.util.ArrayList;

public class ByteTextPairFrame extends TextFrame {
   private String account;
   private byte action;
   private String name;

   public ByteTextPairFrame(byte action, String account, String name) {
      this.action = action;
      this.account = account;
      this.name = name;
      this.subtype = (byte)-54;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.buildList();
      // The action byte goes in raw with no length prefix, so the first string begins right after
      // it.
      list.add(this.action);
      list = this.appendString(list, this.account);
      list = this.appendString(list, this.name);
      return this.toByteArray(list);
   }
}
