/*
 * Legacy frame with subtype -95 that carries two strings and two longs, serialized in one nested
 * call chain onto the base list.
 */
package app.frame.legacy;

/**
 * Subtype -95 frame: gatewayUuid, cameraId, startTime, endTime; the strings come before the longs.
 */
public class LongPairTextFrame extends LegacyFrame {
   private long endTime;
   private String gatewayUuid;
   private String cameraId;
   private long startTime;

   public LongPairTextFrame(String gatewayUuid, String cameraId, long startTime, long endTime) {
      this.subtype = (byte)-95;
      this.gatewayUuid = gatewayUuid;
      this.cameraId = cameraId;
      this.startTime = startTime;
      this.endTime = endTime;
   }

   @Override
   public byte[] toBytes() {
      // The nested calls run innermost first, so their nesting fixes the wire order, and swapping
      // any two of them changes the layout.
      return this.toByteArray(this.appendLong(this.appendLong(this.appendString(this.appendString(this.buildList(), this.gatewayUuid), this.cameraId), this.startTime), this.endTime));
   }
}
