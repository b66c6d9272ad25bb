/*
 * Standalone frame with type 127, subtype 0 and the extended flag set, whose only payload is the
 * protocolVersion byte added after the list from buildList.
 */
package app.frame.single;

import app.packet.Packet2;
import java.util.ArrayList;

public class SingleByteFrame extends Packet2 {
   private byte protocolVersion;

   public SingleByteFrame(byte protocolVersion) {
      this.protocolVersion = protocolVersion;
      this.type = (byte)127;
      this.subtype = (byte)0;
      this.extended = true;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.buildList();
      list.add(this.protocolVersion);
      return this.toByteArray(list);
   }
}
