/*
 * Single-method callback that receives an ip string, a uid string and a long time.
 */
package android.goscam.net;

public abstract interface LanScanCallback
{
  public abstract void onLanScanCallback(String ip, String uid, long time);
}
