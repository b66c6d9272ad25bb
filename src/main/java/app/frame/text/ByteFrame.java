/*
 * Text frame with subtype -44 whose only payload is the sceneId byte, added raw after the list
 * from buildList.
 */
package app.frame.text;

import java.util.ArrayList;

public class ByteFrame extends TextFrame {
   private byte sceneId;

   public ByteFrame(byte sceneId) {
      this.sceneId = sceneId;
      this.subtype = (byte)-44;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.buildList();
      list.add(this.sceneId);
      return this.toByteArray(list);
   }
}
