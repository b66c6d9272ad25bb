/*
 * Text frame with subtype -41 whose payload is the gatewayUuid string, appended after the list
 * from buildList.
 */
package app.frame.text;

public class LabelTextFrame extends TextFrame {
   private String gatewayUuid;

   public LabelTextFrame(String gatewayUuid) {
      this.gatewayUuid = gatewayUuid;
      this.subtype = (byte)-41;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(super.buildList(), this.gatewayUuid));
   }
}
