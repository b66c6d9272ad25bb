package app.frame.typed;

/**
 * StringIntFrame with subtype 19; the short constructor sends a zero prefix.
 */
public class ShortTextFrameAlt extends StringIntFrame {
   public ShortTextFrameAlt(String str, int num) {
      this((byte)0, 0, str, num);
   }

   public ShortTextFrameAlt(byte b, int num, String str, int count) {
      super(b, num, str, count);
      this.subtype = (byte)19;
   }
}
