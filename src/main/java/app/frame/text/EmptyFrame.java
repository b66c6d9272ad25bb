/*
 * Text frame variant that only sets subtype -59 and declares no fields.
 */
package app.frame.text;

public class EmptyFrame extends TextFrame {
   public EmptyFrame() {
      this.subtype = (byte)-59;
   }
}
