package app.frame.single;

import app.packet.Packet2;
import java.util.ArrayList;

/**
 * Type 127, subtype 0 frame, extended, carrying a single byte.
 */
public class SingleByteFrame extends Packet2 {
   private byte b;

   public SingleByteFrame(byte b) {
      this.b = b;
      this.type = (byte)127;
      this.subtype = (byte)0;
      this.extended = true;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.buildList();
      list.add(this.b);
      return this.toByteArray(list);
   }
}
