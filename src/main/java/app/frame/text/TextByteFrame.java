/*
 * Text frame with subtype -40 that writes the gatewayUuid string and then the volume byte, added
 * raw.
 */
package app.frame.text;

import java.util.ArrayList;

public class TextByteFrame extends TextFrame {
   private String gatewayUuid;
   private byte volume;

   public TextByteFrame(String gatewayUuid, byte volume) {
      this.gatewayUuid = gatewayUuid;
      this.volume = volume;
      this.subtype = (byte)-40;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.appendString(this.buildList(), this.gatewayUuid);
      list.add(this.volume);
      return this.toByteArray(list);
   }
}
