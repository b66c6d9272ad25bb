package app.frame.typed;

/**
 * StringIntFrame with subtype 20; the short constructor sends a zero prefix.
 */
public class ShortCountFrame extends StringIntFrame {
   public ShortCountFrame(String str, int num) {
      this((byte)0, 0, str, num);
   }

   public ShortCountFrame(byte b, int num, String str, int count) {
      super(b, num, str, count);
      this.subtype = (byte)20;
   }
}
