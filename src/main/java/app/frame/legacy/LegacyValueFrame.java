/*
 * Legacy frame with subtype -103 whose payload is the userId string, appended after the list that
 * buildList returns.
 */
package app.frame.legacy;

public class LegacyValueFrame extends LegacyFrame {
   private String userId;

   public LegacyValueFrame(String userId) {
      this.userId = userId;
      this.subtype = (byte)-103;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(super.buildList(), this.userId));
   }
}
