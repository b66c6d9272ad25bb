/*
 * Maps a trigger type code to the number of content bytes Recipe writes for it.
 */
package app.recipe;

/**
 * Use: set trigger type to int(byte)
 *
 */
public class TypeMapper {
  /**
   * Codes not listed fall through the switch and return 0, which Recipe takes as no content.
   */
  public static int convertType(int type) {
    int bytesCount = 0;
    switch (type) {
      case 263:
        bytesCount = 4;
        break;
      case 1025:
      case 1026:
      case 1281:
      case 1282:
        bytesCount = 1;
        break;
      case 57354:
        //多重触发多个byte做聚合处理.. 需要另作处理
        bytesCount = 9;
        break;

    }
    return bytesCount;
  }
}
