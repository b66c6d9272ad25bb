/*
 * Legacy frame variant that only sets subtype -97 and declares no fields.
 */
package app.frame.legacy;

public class EmptyLegacyFrame extends LegacyFrame {
   public EmptyLegacyFrame() {
      this.subtype = (byte)-97;
   }
}
