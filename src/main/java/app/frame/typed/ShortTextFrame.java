package app.frame.typed;

/**
 * StringIntFrame with subtype 21; the short constructor sends a zero prefix.
 */
public class ShortTextFrame extends StringIntFrame {
   public ShortTextFrame(String str, int num) {
      this((byte)0, 0, str, num);
   }

   public ShortTextFrame(byte b, int num, String str, int count) {
      super(b, num, str, count);
      this.subtype = (byte)21;
   }
}
