package app.frame.text;

import java.util.ArrayList;

/**
 * Subtype -45 frame: four strings, then cameraType cast to a single byte.
 */
public class MultiTextFrame extends TextFrame {
   private String account;
   private String cameraUid;
   private String userName;
   private String password;
   private int cameraType = 1;

   /**
    * The wire order is account, cameraUid, userName, password, not the parameter order.
    */
   public MultiTextFrame(String cameraUid, String userName, String password, String account, int cameraType) {
      this.account = account;
      this.cameraUid = cameraUid;
      this.userName = userName;
      this.password = password;
      this.subtype = (byte)-45;
      this.cameraType = cameraType;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> arrayList = this.appendString(this.buildList(), this.account);
      arrayList = this.appendString(arrayList, this.cameraUid);
      arrayList = this.appendString(arrayList, this.userName);
      ArrayList<Byte> result = this.appendString(arrayList, this.password);
      // Only the low 8 bits of cameraType are sent, so 257 is sent as 1.
      result.add((byte)this.cameraType);
      return this.toByteArray(result);
   }
}
