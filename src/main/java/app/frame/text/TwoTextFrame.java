/*
 * Text frame that serializes two strings in one nested call, where the innermost appendString
 * writes first.
 */
package app.frame.text;

/**
 * Subtype -60 frame: two strings, oldPassword then newPassword.
 */
public class TwoTextFrame extends TextFrame {
   private String oldPassword;
   private String newPassword;

   public TwoTextFrame(String oldPassword, String newPassword) {
      this.oldPassword = oldPassword;
      this.newPassword = newPassword;
      this.subtype = (byte)-60;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(this.appendString(this.buildList(), this.oldPassword), this.newPassword));
   }
}
