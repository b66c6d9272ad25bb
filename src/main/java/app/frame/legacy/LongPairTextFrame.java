package app.frame.legacy;

/**
 * Subtype -95 frame: str1, str2, lng1, lng2; the strings come before the longs.
 */
public class LongPairTextFrame extends LegacyFrame {
   private long lng2;
   private String str1;
   private String str2;
   private long lng1;

   public LongPairTextFrame(String str1, String str2, long lng1, long lng2) {
      this.subtype = (byte)-95;
      this.str1 = str1;
      this.str2 = str2;
      this.lng1 = lng1;
      this.lng2 = lng2;
   }

   @Override
   public byte[] toBytes() {
      return this.toByteArray(this.appendLong(this.appendLong(this.appendString(this.appendString(this.buildList(), this.str1), this.str2), this.lng1), this.lng2));
   }
}
