/*
 * Holds one recipe that links a trigger device state to an action device state, and encodes it for
 * sending with toByteList. The encoder writes a fixed sequence of fields through small private
 * helpers. How many bytes triggerContent takes depends on the size TypeMapper gives for
 * triggerType. A timer's start, end and flag close the encoding, and a zero timer is created if
 * none was set.
 */
package app.recipe;

import app.packet.Timer2;

import com.obvetec.scsdk.util.ByteUtils;

import java.util.ArrayList;

public class Recipe {
  private int recipeId = 0; // 配方ID
  private int status = 0; // 配方状态
  private String triggerDeviceUUID = null; // 触发器Mac地址
  private String actionDeviceUUID = null; // 执行器Mac地址
  private int triggerType = 0; // 触发状态类型
  private int actionType = 0; // 执行状态类型
  private String triggerContent = null; // 触发状态值
  private String actionContent = null; // 执行状态值
  private int defaultFlag = 0; // 是否默认配方
  private String recommandRecipeID = null; // 默认配方ID
  private String family = null; // 配方设备信息的Protocol
  private byte scene;
  private Timer2 timer;

  public Recipe(){

  }

  public Recipe(int recipeID, int status, String triggerDeviceUUID, String actionDeviceUUID, int triggerType,
                int actionType, String triggerContent, String actionContent, int defaultflag,
                String recommandRecipeID, byte scene, Timer2 timer) {
    this.recipeId = recipeID;
    this.status = status;
    this.triggerDeviceUUID = triggerDeviceUUID;
    this.actionDeviceUUID = actionDeviceUUID;
    this.triggerType = triggerType;
    this.actionType = actionType;
    this.triggerContent = triggerContent;
    this.actionContent = actionContent;
    this.defaultFlag = defaultflag;
    this.recommandRecipeID = recommandRecipeID;
    this.scene = scene;
    this.timer = timer;
  }

  public byte getScene() {
    return scene;
  }

  public void setScene(byte scene) {
    this.scene = scene;
  }

  public Timer2 getTimer() {
    return timer;
  }

  public void setTimer(Timer2 timer) {
    this.timer = timer;
  }

  public int getRecipeId() {
    return recipeId;
  }

  public void setRecipeId(int recipeID) {
    this.recipeId = recipeID;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getTriggerDeviceUUID() {
    return triggerDeviceUUID;
  }

  public void setTriggerDeviceUUID(String triggerDeviceUUID) {
    this.triggerDeviceUUID = triggerDeviceUUID;
  }

  public String getActionDeviceUUID() {
    return actionDeviceUUID;
  }

  public void setActionDeviceUUID(String actionDeviceUUID) {
    this.actionDeviceUUID = actionDeviceUUID;
  }

  public int getTriggerType() {
    return triggerType;
  }

  public void setTriggerType(int triggerType) {
    this.triggerType = triggerType;
  }

  public int getActionType() {
    return actionType;
  }

  public void setActionType(int actionType) {
    this.actionType = actionType;
  }

  public String getTriggerContent() {
    return triggerContent;
  }

  public void setTriggerContent(String triggerContent) {
    this.triggerContent = triggerContent;
  }

  public String getActionContent() {
    return actionContent;
  }

  public void setActionContent(String actionContent) {
    this.actionContent = actionContent;
  }

  public int getDefaultFlag() {
    return defaultFlag;
  }

  public void setDefaultFlag(int defaultFlag) {
    this.defaultFlag = defaultFlag;
  }

  public String getRecommandRecipeID() {
    return recommandRecipeID;
  }

  public void setRecommandRecipeID(String recommandRecipeID) {
    this.recommandRecipeID = recommandRecipeID;
  }

  public String getFamily() {
    return family;
  }

  public void setFamily(String family) {
    this.family = family;
  }

  public ArrayList<Byte> toByteList() {
    ArrayList<Byte> byteObjs = new ArrayList<>();

    for (byte recipeByte : ByteUtils.intToBytes4(recipeId)) {
      byteObjs.add(recipeByte);
    }

    // Status goes out as a single byte through intToByte, while recipeId above takes 4 bytes.
    byteObjs.add(ByteUtils.intToByte(status));

    appendString(byteObjs, triggerDeviceUUID);
    appendString(byteObjs, actionDeviceUUID);
    appendInt(byteObjs, triggerType);
    appendInt(byteObjs, actionType);
    // Writes no bytes at all, not even a length, when triggerContent is null or empty.
    appendContent(byteObjs, triggerContent);
    appendString(byteObjs, recommandRecipeID);

    byteObjs.add(scene);

    // The replacement timer is stored in the field, so after the first encoding getTimer returns
    // this zero timer instead of null.
    if (timer == null) {
      timer = new Timer2(0, 0, (byte) 0);
    }

    appendIntReversed(byteObjs, timer.getStart());
    appendIntReversed(byteObjs, timer.getEnd());
    byteObjs.add(timer.getFlag());

    return byteObjs;
  }


  /**
   * Null and empty both write two zero bytes. Any other value writes a 2-byte length taken from
   * value.length() and then the UTF-8 bytes.
   */
  private void appendString(ArrayList<Byte> list, String value) {
    if ( (value == null) || (value != null && value.isEmpty()) ) {
      list.add((byte) 0);
      list.add((byte) 0);
    } else {
      byte[] ble = ByteUtils.intToBytes2(value.length());
      for (byte l : ble) {
        list.add(l);
      }
      byte[] b = ByteUtils.toUtf8Bytes(value);
      for (byte i : b) {
        list.add(i);
      }
    }
  }

  /**
   * Writes the value as 2 bytes through intToBytes2; the trigger and action type codes use it.
   */
  private void appendInt(ArrayList<Byte> list, int value) {
    byte[] b = ByteUtils.intToBytes2(value);
    for (byte i : b) {
      list.add(i);
    }
  }

  /**
   * Writes the whole value in 4 bytes through intToBytes4, the same encoding used for recipeId.
   */
  private void appendIntReversed(ArrayList<Byte> list, int value) {
    byte[] b = ByteUtils.intToBytes4(value);
    for (byte i : b) {
      list.add(i);
    }
  }

  /**
   * TypeMapper decides how many bytes the trigger content takes: 1 writes one byte, 4 writes a
   * 4-byte integer, and 9 expects "start,end,flag" text. The content is read from the
   * triggerContent field; the parameter is used only for the null or empty check.
   */
  private void appendContent(ArrayList<Byte> list, String value) {
    if ( (value == null) || (value != null && value.isEmpty()) ) {
      return;
    }

    int type = TypeMapper.convertType(triggerType);
    if (type < 1) {
      //auto tag no trigger-content
      return;
    } else if (type == 1) {
      // For example, content "3" with a one-byte type adds the single byte from intToByte(3).
      list.add(ByteUtils.intToByte(parseInt(triggerContent)));
    } else if (type == 4) {
      appendIntReversed(list, parseInt(triggerContent));
    } else if (type == 9) {
      // "10,20,1" splits into three parts and adds 4+4+1 = 9 bytes; any other number of parts adds
      // nothing.
      String[] arr = triggerContent.split(",");
      if (arr.length == 3) {
        //start
        appendIntReversed(list, parseInt(arr[0]));
        //end
        appendIntReversed(list, parseInt(arr[1]));
        //flag
        list.add(ByteUtils.intToByte(parseInt(arr[2])));
      }
    }
  }

  /**
   * Null or empty gives 0. Any other text goes to Integer.valueOf, which throws
   * NumberFormatException for text that is not a decimal integer, such as "1.5" or "abc".
   */
  private int parseInt(String value) {
    if ( (value == null) || (value != null && value.isEmpty())) {
      return 0;
    }
    return Integer.valueOf(value);
  }

  @Override
  public String toString() {
    return "Recipe{" +
        "recipeID=" + recipeId +
        ", status=" + status +
        ", triggerDeviceUUID='" + triggerDeviceUUID + '\'' +
        ", actionDeviceUUID='" + actionDeviceUUID + '\'' +
        ", triggerType=" + triggerType +
        ", actionType=" + actionType +
        ", triggerContent='" + triggerContent + '\'' +
        ", actionContent='" + actionContent + '\'' +
        ", defaultflag=" + defaultFlag +
        ", recommandRecipeID='" + recommandRecipeID + '\'' +
        ", family='" + family + '\'' +
        ", scene='" + scene + '\'' +
        '}';
  }
}
