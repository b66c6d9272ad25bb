/*
 * Legacy frame with subtype -109 whose payload is the familyUuid string, appended after the list
 * that buildList returns.
 */
package app.frame.legacy;

public class LegacyTextFrame extends LegacyFrame {
   private String familyUuid;

   public LegacyTextFrame(String familyUuid) {
      this.familyUuid = familyUuid;
      this.subtype = (byte)-109;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(super.buildList(), this.familyUuid));
   }
}
