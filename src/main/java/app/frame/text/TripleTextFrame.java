/*
 * Text frame with subtype -42 that writes the mobile, email and nickname strings, and the nested
 * appendString calls run innermost first to fix that order.
 */
package app.frame.text;

public class TripleTextFrame extends TextFrame {
   private String mobile;
   private String email;
   private String nickname;

   public TripleTextFrame(String mobile, String email, String nickname) {
      this.mobile = mobile;
      this.email = email;
      this.nickname = nickname;
      this.subtype = (byte)-42;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendString(this.appendString(this.appendString(this.buildList(), this.mobile), this.email), this.nickname));
   }
}
