/*
 * Legacy frame with subtype -98 whose payload is the gatewayUuid string, appended after the list
 * that buildList returns.
 */
package app.frame.legacy;

public class LegacyCommandFrame extends LegacyFrame {
   private String gatewayUuid;

   public LegacyCommandFrame(String gatewayUuid) {
      this.gatewayUuid = gatewayUuid;
      this.subtype = (byte)-98;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(super.buildList(), this.gatewayUuid));
   }
}
