/*
 * Text frame that serializes two strings and a byte, and returns each stored field unchanged
 * through getters.
 */
package app.frame.text;

import java.util.ArrayList;

/**
 * Subtype -53 frame: gatewayUuid, nickname, then memberType; the accessors return these same fields.
 */
public class TextByteAccessorFrame extends TextFrame {
   private byte memberType;
   private String gatewayUuid;
   private String nickname;

   public TextByteAccessorFrame(String gatewayUuid, String nickname, byte memberType) {
      this.gatewayUuid = gatewayUuid;
      this.nickname = nickname;
      this.memberType = memberType;
      this.subtype = (byte)-53;
   }

   public String getGatewayUuid() {
      return this.gatewayUuid;
   }

   public byte getMemberType() {
      return this.memberType;
   }

   public String getNickname() {
      return this.nickname;
   }

   @Override
   public byte[] toBytes() {
      ArrayList<Byte> list = this.appendString(this.buildList(), this.gatewayUuid);
      list = this.appendString(list, this.nickname);
      // memberType is added raw after both strings, so it is the last field appended to the list.
      list.add(this.memberType);
      return this.toByteArray(list);
   }
}
