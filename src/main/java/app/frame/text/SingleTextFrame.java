/*
 * Text frame that appends one string to the base list and keeps the same value readable through a
 * getter.
 */
package app.frame.text;

import java.util.ArrayList;

/**
 * Subtype -48 frame carrying one string, which getDeviceUuid returns.
 */
public class SingleTextFrame extends TextFrame {
   private String deviceUuid;

   public SingleTextFrame(String deviceUuid) {
      this.deviceUuid = deviceUuid;
      this.subtype = (byte)-48;
   }

   public String getDeviceUuid() {
      return this.deviceUuid;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.buildList();
      list = this.appendString(list, this.deviceUuid);
      return this.toByteArray(list);
   }
}
