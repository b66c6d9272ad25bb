/*
 * Base for the legacy frames: it fixes type 66 and sets the extended flag, and each subclass then
 * picks a subtype.
 */
package app.frame.legacy;

import app.packet.Packet2;

public class LegacyFrame extends Packet2 {
   public LegacyFrame() {
      this.type = (byte)66;
      this.extended = true;
   }
}
