/*
 * Legacy frame with subtype -107 whose payload is the gatewayUuid string, appended after the list
 * that buildList returns.
 */
package app.frame.legacy;

public class LegacyNameFrame extends LegacyFrame {
   private String gatewayUuid;

   public LegacyNameFrame(String gatewayUuid) {
      this.gatewayUuid = gatewayUuid;
      this.subtype = (byte)-107;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(super.buildList(), this.gatewayUuid));
   }
}
