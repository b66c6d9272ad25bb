/*
 * Text frame with subtype -62 that writes a single raw byte and then three strings onto the base
 * list.
 */
package app.frame.text;

import java.util.ArrayList;

/**
 * Subtype -62 frame: a byte, then productModel, str2, appVersion, in argument order.
 */
public class ByteTripleTextFrame extends TextFrame {
   private String productModel;
   private String appVersion;
   private byte b;
   private String str2;

   public ByteTripleTextFrame(byte b, String productModel, String str2, String appVersion) {
      this.b = b;
      this.productModel = productModel;
      this.str2 = str2;
      this.appVersion = appVersion;
      this.subtype = (byte)-62;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.buildList();
      // b goes in first, with no conversion, so each following string is offset by one byte from
      // the end of the base list.
      list.add(this.b);
      list = this.appendString(list, this.productModel);
      list = this.appendString(list, this.str2);
      list = this.appendString(list, this.appVersion);
      return this.toByteArray(list);
   }
}
