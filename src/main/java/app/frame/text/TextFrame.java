/*
 * Base for the text frames: it fixes type 67 and sets the extended flag, and each subclass then
 * picks a subtype.
 */
package app.frame.text;

import app.packet.Packet2;

public class TextFrame extends Packet2 {
   public TextFrame() {
      this.type = (byte)67;
      this.extended = true;
   }
}
