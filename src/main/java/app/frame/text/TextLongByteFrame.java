/*
 * Text frame with subtype -36 that writes the gatewayUuid string, then version as a long, then the
 * updateType byte.
 */
package app.frame.text;

import java.util.ArrayList;

public class TextLongByteFrame extends TextFrame {
   private String gatewayUuid;
   private long version;
   private byte updateType;

   public TextLongByteFrame(String gatewayUuid, long version, byte updateType) {
      this.gatewayUuid = gatewayUuid;
      this.version = version;
      this.updateType = updateType;
      this.subtype = (byte)-36;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.appendString(this.buildList(), this.gatewayUuid);
      // version is appended through appendLong even though it is only a field here, and updateType
      // follows it as the final raw byte.
      list = this.appendLong(list, this.version);
      list.add(this.updateType);
      return this.toByteArray(list);
   }
}
