/*
 * Text frame with subtype -46 whose payload is the deviceUuid string, appended after the list from
 * buildList.
 */
package app.frame.text;

public class TextOnlyFrame extends TextFrame {
   private String deviceUuid;

   public TextOnlyFrame(String deviceUuid) {
      this.deviceUuid = deviceUuid;
      this.subtype = (byte)-46;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(this.buildList(), this.deviceUuid));
   }
}
