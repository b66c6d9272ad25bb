/*
 * Derives the Wi-Fi network's IPv4 broadcast address from its DHCP address and netmask, else
 * resolves the given address or 255.255.255.255.
 */
package android.goscam.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetUtils
{
  public static InetAddress getBroadcastAddress(Context context, String defaultAddress)
    throws UnknownHostException
  {
    String str = defaultAddress;
    if (defaultAddress == null)
      str = "255.255.255.255";
    WifiManager wifiManager = (WifiManager)context.getSystemService("wifi");
    DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
    if (dhcpInfo == null)
      return InetAddress.getByName(str);
    int broadcast = dhcpInfo.ipAddress & dhcpInfo.netmask | (dhcpInfo.netmask ^ 0xFFFFFFFF);
    // DhcpInfo stores the address with the lowest byte first
    byte[] address = new byte[4];
    int j = 0;
    while (j < 4)
    {
      // Shift binds tighter than &, so each pass masks out byte j.
      address[j] = (byte)(broadcast >> j * 8 & 0xFF);
      j += 1;
    }
    return InetAddress.getByAddress(address);
  }
}
