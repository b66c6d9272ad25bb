package app.frame.text;

import java.util.ArrayList;

/**
 * Subtype -39 frame: two strings, a count, then that many strings from imageKeys.
 */
public class TextListFrame extends TextFrame {
   private long imageCount;
   private ArrayList<String> imageKeys;
   private String gatewayUuid;
   private String cameraId;

   public TextListFrame(String gatewayUuid, String cameraId, long imageCount, ArrayList<String> imageKeys) {
      this.gatewayUuid = gatewayUuid;
      this.cameraId = cameraId;
      this.imageCount = imageCount;
      this.imageKeys = imageKeys;
      this.subtype = (byte)-39;
   }

   public String getCameraId() {
      return this.cameraId;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.appendString(this.buildList(), this.gatewayUuid);
      list = this.appendString(list, this.cameraId);
      // imageCount is both sent and used as the loop bound.
      list = this.appendLong(list, this.imageCount);

      // imageKeys must hold at least imageCount entries, or get throws IndexOutOfBoundsException.
      for(int i = 0; i < this.imageCount; ++i) {
         list = this.appendString(list, this.imageKeys.get(i));
      }

      return this.toByteArray(list);
   }
}
