/*
 * Text frame with subtype -58 that clears the extended flag the TextFrame constructor set.
 */
package app.frame.text;

public class EmptyFlagFrame extends TextFrame {
   public EmptyFlagFrame() {
      this.extended = false;
      this.subtype = (byte)-58;
   }
}
