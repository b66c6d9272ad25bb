/*
 * Text frame that serializes two strings in one nested call, where the innermost appendString
 * writes first.
 */
package app.frame.text;

/**
 * Subtype -63 frame: two strings, deviceUuid then name.
 */
public class TextPairFrame extends TextFrame {
   private String deviceUuid;
   private String name;

   public TextPairFrame(String deviceUuid, String name) {
      this.deviceUuid = deviceUuid;
      this.name = name;
      this.subtype = (byte)-63;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(this.appendString(this.buildList(), this.deviceUuid), this.name));
   }
}
