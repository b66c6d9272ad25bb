/*
 * Legacy frame variant that only sets subtype -100 and declares no fields.
 */
package app.frame.legacy;

public class LegacyDefaultFrame extends LegacyFrame {
   public LegacyDefaultFrame() {
      this.subtype = (byte)-100;
   }
}
