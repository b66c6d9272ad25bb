/*
 * Text frame with subtype -61 whose payload is the gatewayUuid string, appended after the list
 * from buildList.
 */
package app.frame.text;

public class PrefixedTextFrame extends TextFrame {
   private String gatewayUuid;

   public PrefixedTextFrame(String gatewayUuid) {
      this.gatewayUuid = gatewayUuid;
      this.subtype = (byte)-61;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(super.buildList(), this.gatewayUuid));
   }
}
