/*
 * Immutable holder for a start value, an end value and a flag byte, which Recipe writes as 4, 4
 * and 1 bytes.
 */
package app.packet;

public class Timer2 {

  int start;
  int end;
  byte flag;

  public Timer2(int s, int e, byte f) {
    this.start = s;
    this.end = e;
    this.flag = f;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public byte getFlag() {
    return flag;
  }

  @Override
  public String toString() {
    return "Timer [start=" + start + ", end=" + end + ", flag=" + flag + "]";
  }
}
