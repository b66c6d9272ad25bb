/*
 * Legacy frame with subtype -111 whose payload is the familyUuid string, appended after the list
 * that buildList returns.
 */
package app.frame.legacy;

public class LegacyLabelFrame extends LegacyFrame {
   private String familyUuid;

   public LegacyLabelFrame(String familyUuid) {
      this.familyUuid = familyUuid;
      this.subtype = (byte)-111;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(super.buildList(), this.familyUuid));
   }
}
