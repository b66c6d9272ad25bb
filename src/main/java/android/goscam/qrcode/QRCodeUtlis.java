/*
 * Reads and writes QR strings marked with a G# prefix. recognize strips the prefix, and SmartQRC
 * passes the rest through AES.decode and parses the bytes: a little-endian action code, then up to
 * five length/type/data items that fill the uid, SSID and password fields. getEncryptyContent
 * builds the same layout from those fields and returns it AES-encoded with the prefix. The two
 * enums map the integer codes, and any unlisted code becomes NONE or UNKNOWN.
 */
package android.goscam.qrcode;

import android.text.TextUtils;

import com.tutk.IOTC.Packet;

public class QRCodeUtlis
{
  public static SmartQRC recognize(String content)
  {
    if (TextUtils.isEmpty(content))
      return null;
    // Content without the marker yields null; the two marker characters are dropped before
    // decoding.
    if (!content.startsWith("G#"))
      return null;
    return new SmartQRC(content.substring(2));
  }

  public static enum QRCAction
  {
    NONE(1048576),
    IPC_SHARED(1048577);

    public final int CODE;

    private QRCAction(int code)
    {
      this.CODE = code;
    }

    public static QRCAction parse(int code)
    {
      // Only 1048577 reaches the empty case and falls out to the IPC_SHARED return.
      switch (code)
      {
      default:
        return NONE;
      case 1048577:
      }
      return IPC_SHARED;
    }
  }

  public static enum QRCArgType
  {
    UNKNOWN(2097152),
    IPC_UID(2097153),
    WIFI_SSID(2097154),
    WIFI_PASSWD(2097155);

    public final int CODE;

    private QRCArgType(int code)
    {
      this.CODE = code;
    }

    public static QRCArgType parse(int code)
    {
      // 2097155 falls out of the switch to return WIFI_PASSWD.
      switch (code)
      {
      default:
        return UNKNOWN;
      case 2097153:
        return IPC_UID;
      case 2097154:
        return WIFI_SSID;
      case 2097155:
      }
      return WIFI_PASSWD;
    }
  }

  public static class SmartQRC
  {
    /**
     * Header size of each item: 4 length bytes plus 4 type bytes.
     */
    private static final int DEFAULT_ITEM_LENGTH = 8;
    private static final int MAX_ARGS_COUNT = 5;
    public QRCAction action = QRCAction.NONE;
    public String ipcUid = null;
    public String wifiPasswd = null;
    public String wifiSSID = null;

    SmartQRC(QRCAction action, String ipcUid, String wifiSSID, String wifiPasswd)
    {
      this.action = action;
      this.ipcUid = ipcUid;
      this.wifiPasswd = wifiPasswd;
      this.wifiSSID = wifiSSID;
    }

    SmartQRC(String content)
    {
      this(AES.decode(content).getBytes());
    }

    SmartQRC(byte[] data)
    {
      // Too short for the action code, so all fields keep their defaults.
      if ((data == null) || (data.length < 4))
        return;
      this.action = QRCAction.parse(Packet.byteArrayToInt_Little(data, 0));
      String[] values = new String[MAX_ARGS_COUNT];
      QRCArgType[] types = new QRCArgType[MAX_ARGS_COUNT];
      // each item: 4-byte length, 4-byte type, then the data itself
      int offset = 4;
      for (int i = 0; i < MAX_ARGS_COUNT; i++)
      {
        if (data.length < offset + 4)
          break;
        int itemLength = Packet.byteArrayToInt_Little(data, offset);
        if (data.length < offset + 4 + 4)
          break;
        types[i] = QRCArgType.parse(Packet.byteArrayToInt_Little(data, offset + 4));
        int dataOffset = offset + DEFAULT_ITEM_LENGTH;
        // Example: a 20-byte array whose item at offset 4 has length 8 passes (8 ≤ 20 − 12), its
        // value is bytes 12–19, and the next pass stops at the first check. A truncated item ends
        // parsing, but earlier items are kept.
        if ((itemLength < 0) || (itemLength > data.length - dataOffset))
          break;
        offset = dataOffset + itemLength;
        values[i] = new String(data, dataOffset, itemLength);
      }
      // Items are matched by type, not position; if a type repeats, the later item wins.
      for (int i = 0; i < MAX_ARGS_COUNT; i++)
      {
        if ((types[i] == null) || (types[i] == QRCArgType.UNKNOWN))
          continue;
        switch (types[i])
        {
        case IPC_UID:
          this.ipcUid = values[i];
          break;
        case WIFI_SSID:
          this.wifiSSID = values[i];
          break;
        case WIFI_PASSWD:
          this.wifiPasswd = values[i];
          break;
        default:
          break;
        }
      }
    }

    /**
     * Returns the offset just past the written item, so calls can be chained.
     */
    private static int arrayCopyItem(byte[] dest, int offset, byte[] item, int type)
    {
      System.arraycopy(Packet.intToByteArray_Little(item.length), 0, dest, offset, 4);
      int position = offset + 4;
      System.arraycopy(Packet.intToByteArray_Little(type), 0, dest, position, 4);
      position += 4;
      System.arraycopy(item, 0, dest, position, item.length);
      return position + item.length;
    }

    public static String getEncryptyContent(SmartQRC qrc)
    {
      int offset = 4;
      byte[] uidBytes = null;
      byte[] ssidBytes = null;
      byte[] passwdBytes = null;
      // Four bytes for the action code. Example: uid "ABC" plus SSID "net" gives 4 + 11 + 11 = 26.
      int length = 4;
      if (!TextUtils.isEmpty(qrc.ipcUid))
      {
        uidBytes = qrc.ipcUid.getBytes();
        // Assigning here equals adding, because length is still 4 at this point.
        length = uidBytes.length + 8 + 4;
      }
      if (!TextUtils.isEmpty(qrc.wifiSSID))
      {
        ssidBytes = qrc.wifiSSID.getBytes();
        length = length + ssidBytes.length + 8;
      }
      if (!TextUtils.isEmpty(qrc.wifiPasswd))
      {
        passwdBytes = qrc.wifiPasswd.getBytes();
        length = length + passwdBytes.length + 8;
      }
      byte[] content = new byte[length];
      System.arraycopy(Packet.intToByteArray_Little(qrc.action.CODE), 0, content, 0, 4);
      // offset stays 4 when there is no uid, so the next item follows the action code directly.
      if (uidBytes != null)
        offset = arrayCopyItem(content, 4, uidBytes, QRCArgType.IPC_UID.CODE);
      if (ssidBytes != null)
        offset = arrayCopyItem(content, offset, ssidBytes, QRCArgType.WIFI_SSID.CODE);
      if (passwdBytes != null)
        arrayCopyItem(content, offset, passwdBytes, QRCArgType.WIFI_PASSWD.CODE);
      // The prefix is what lets recognize accept the result.
      return "G#" + AES.encode(new String(content));
    }
  }
}
