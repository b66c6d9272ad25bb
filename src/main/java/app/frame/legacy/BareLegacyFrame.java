/*
 * Legacy frame variant that only sets subtype -105 and declares no fields.
 */
package app.frame.legacy;

public class BareLegacyFrame extends LegacyFrame {
   public BareLegacyFrame() {
      this.subtype = (byte)-105;
   }
}
