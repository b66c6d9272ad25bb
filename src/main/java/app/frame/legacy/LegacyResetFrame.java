/*
 * Legacy frame variant that only sets subtype -96 and declares no fields.
 */
package app.frame.legacy;

public class LegacyResetFrame extends LegacyFrame {
   public LegacyResetFrame() {
      this.subtype = (byte)-96;
   }
}
