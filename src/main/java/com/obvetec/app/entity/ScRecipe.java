/*
 * Stores one automation recipe as a database row through SugarRecord: a trigger device and
 * condition paired with an action device and action, plus a scene and a timer. The timer is kept
 * as three plain int fields, and getTimer and setTimer convert between them and a Timer2 object. A
 * recipe can be filled from an SDK Recipe with copyFromSDKRecipe. It can also be packed into a
 * byte list by toArrayList, which writes fields in a fixed order through small helpers.
 * actionContent, defaultflag and family are kept on the record but are not part of that byte
 * layout.
 */
package com.obvetec.app.entity;

import app.packet.Timer2;

import app.recipe.Recipe;
import app.recipe.TypeMapper;

import com.orm.SugarRecord;
import com.obvetec.scsdk.util.ByteUtils;

import java.util.ArrayList;

public class ScRecipe extends SugarRecord {

    private int recipeID = 0;
    private int status = 0;
    private String triggerDeviceUUID = null;
    private String actionDeviceUUID = null;
    private int triggerType = 0;
    private int actionType = 0;
    private String triggerContent = null;
    private String actionContent = null;
    private int defaultflag = 0;
    private String recommandRecipeID = null;
    private String family = null;
    /**
     * Held as an int, although the first constructor and setScene take a byte; toArrayList casts
     * it back to a single byte.
     */
    private int scene;

    /**
     * The timer is stored as flat ints so each part is its own column; timerFlag is narrowed to a
     * byte whenever a Timer2 is rebuilt.
     */
    int timerStart;
    int timerEnd;
    int timerFlag;


    public ScRecipe() {
    }

    /**
     * The timer argument is dereferenced, so it must not be null; family is left null by this
     * constructor.
     */
    public ScRecipe(int recipeID, int status, String triggerDeviceUUID, String actionDeviceUUID,
                    int triggerType, int actionType, String triggerContent, String actionContent,
                    int defaultflag, String recommandRecipeID, byte scene,Timer2 timer) {
        this.recipeID = recipeID;
        this.status = status;
        this.triggerDeviceUUID = triggerDeviceUUID;
        this.actionDeviceUUID = actionDeviceUUID;
        this.triggerType = triggerType;
        this.actionType = actionType;
        this.triggerContent = triggerContent;
        this.actionContent = actionContent;
        this.defaultflag = defaultflag;
        this.recommandRecipeID = recommandRecipeID;
        this.scene = scene;

        timerStart = timer.getStart();
        timerEnd = timer.getEnd();
        timerFlag = timer.getFlag();
    }

    /**
     * No timer is taken here, so the three timer fields stay 0 and getTimer returns a Timer2 built
     * from zeros until setTimer is called.
     */
    public ScRecipe(int recipeID, int status, String triggerDeviceUUID, String actionDeviceUUID, int triggerType,
                    int actionType, String triggerContent, String actionContent, int defaultflag, String recommandRecipeID, String family, int scene) {
        this.recipeID = recipeID;
        this.status = status;
        this.triggerDeviceUUID = triggerDeviceUUID;
        this.actionDeviceUUID = actionDeviceUUID;
        this.triggerType = triggerType;
        this.actionType = actionType;
        this.triggerContent = triggerContent;
        this.actionContent = actionContent;
        this.defaultflag = defaultflag;
        this.recommandRecipeID = recommandRecipeID;

        this.family = family;
        this.scene = scene;
    }

    public int getScene() {
        return scene;
    }

    public void setScene(byte scene) {
        this.scene = scene;
    }

    /**
     * Builds a new Timer2 on each call, so changing the returned object does not change this
     * record.
     */
    public Timer2 getTimer(){
        return new Timer2(timerStart,timerEnd,(byte)timerFlag);
    }

    public void setTimer(Timer2 timer){
        timerStart = timer.getStart();
        timerEnd = timer.getEnd();
        timerFlag = timer.getFlag();
    }



    public int getRecipeID() {
        return recipeID;
    }

    public void setRecipeID(int recipeID) {
        this.recipeID = recipeID;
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

    public int getDefaultflag() {
        return defaultflag;
    }

    public void setDefaultflag(int defaultflag) {
        this.defaultflag = defaultflag;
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

    /**
     * The layout is 4 bytes recipeID, 1 status, a length-prefixed trigger UUID, a length-prefixed
     * action UUID, 2 bytes triggerType, 2 bytes actionType, then trigger content sized by its
     * type, a length-prefixed recommandRecipeID, 1 scene, 4 timerStart, 4 timerEnd and 1
     * timerFlag. For example, with all strings null and no content written, this is
     * 4+1+2+2+2+2+0+2+1+4+4+1 = 25 bytes.
     */
    public ArrayList<Byte> toArrayList() {
        ArrayList<Byte> arrayList = new ArrayList<>();
        byte[] recipeIDBytes = ByteUtils.intToBytes4(this.recipeID);
        for (byte temp : recipeIDBytes) {
            arrayList.add(temp);
        }

        arrayList.add(ByteUtils.intToByte(status));

        addStringToArrayList(arrayList, triggerDeviceUUID);
        addStringToArrayList(arrayList, actionDeviceUUID);

        addIntAsTwoBytes(arrayList, triggerType);
        addIntAsTwoBytes(arrayList, actionType);

        addOptionalContent(arrayList, triggerContent);

        addStringToArrayList(arrayList, recommandRecipeID);

        // Only the low 8 bits of scene are kept.
        arrayList.add(Byte.valueOf((byte) scene));

        addIntAsFourBytes(arrayList, timerStart);
        addIntAsFourBytes(arrayList, timerEnd);
        arrayList.add(Byte.valueOf((byte) timerFlag));

        return arrayList;
    }

    /**
     * The 2-byte prefix comes from str.length() and is followed by the UTF-8 bytes, so a reader
     * can tell a missing value from text by the zero prefix.
     */
    private void addStringToArrayList(ArrayList<Byte> arrayList, String str) {
        if (str != null && !str.isEmpty()) {
            byte[] lengthBytes = ByteUtils.intToBytes2(str.length());
            for (byte temp : lengthBytes) {
                arrayList.add(temp);
            }

            byte[] strBytes = ByteUtils.toUtf8Bytes(str);
            for (byte temp : strBytes) {
                arrayList.add(temp);
            }
        } else {
            // A null or empty string is written as a zero length
            arrayList.add(Byte.valueOf((byte) 0));
            arrayList.add(Byte.valueOf((byte) 0));
        }
    }

    /**
     * Byte order and truncation of values above two bytes are set by ByteUtils.intToBytes2.
     */
    private void addIntAsTwoBytes(ArrayList<Byte> arrayList, int value) {
        byte[] valueBytes = ByteUtils.intToBytes2(value);
        for (byte temp : valueBytes) {
            arrayList.add(temp);
        }
    }

    private void addIntAsFourBytes(ArrayList<Byte> arrayList, int value) {
        byte[] valueBytes = ByteUtils.intToBytes4(value);
        for (byte temp : valueBytes) {
            arrayList.add(temp);
        }
    }

    /**
     * Only the null and empty test uses the parameter; the parsing below reads the triggerContent
     * field, which is what toArrayList passes in. Unlike the string fields, empty content writes
     * nothing at all, not even a length.
     */
    private void addOptionalContent(ArrayList<Byte> arrayList, String content) {
        if (content != null && !content.isEmpty()) {
            // Number of bytes the trigger content takes for this trigger type
            int contentLength = TypeMapper.convertType(triggerType);
            // Any mapped length other than 1, 4 or 9 also falls through and adds no bytes.
            if (contentLength < 1) {
                return;
            }
            if (contentLength == 1) {
                arrayList.add(Byte.valueOf(ByteUtils.intToByte(stringToInt(triggerContent))));
            } else if (contentLength == 4) {
                addIntAsFourBytes(arrayList, stringToInt(triggerContent));
            } else if (contentLength == 9) {
                // For example, "10,20,1" becomes four bytes for 10, four bytes for 20 and one byte
                // for 1, nine bytes in total; any text that does not split into exactly three
                // parts writes nothing.
                String[] ranges = triggerContent.split(",");
                if (ranges.length == 3) {
                    addIntAsFourBytes(arrayList, stringToInt(ranges[0]));
                    addIntAsFourBytes(arrayList, stringToInt(ranges[1]));
                    arrayList.add(Byte.valueOf(ByteUtils.intToByte(stringToInt(ranges[2]))));
                }
            }
        }
    }

    /**
     * Null or empty gives 0; any other text that Integer.valueOf cannot parse, such as " 20" with
     * a space, throws NumberFormatException out of toArrayList.
     */
    private int stringToInt(String intString) {
        int value = 0;
        if (intString != null && !intString.isEmpty()) {
            value = Integer.valueOf(intString).intValue();
        }
        return value;
    }

    /**
     * The timer fields are not included in this text.
     */
    @Override
    public String toString() {
        return "Recipe{" +
                "recipeID=" + recipeID +
                ", status=" + status +
                ", triggerDeviceUUID='" + triggerDeviceUUID + '\'' +
                ", actionDeviceUUID='" + actionDeviceUUID + '\'' +
                ", triggerType=" + triggerType +
                ", actionType=" + actionType +
                ", triggerContent='" + triggerContent + '\'' +
                ", actionContent='" + actionContent + '\'' +
                ", defaultflag=" + defaultflag +
                ", recommandRecipeID='" + recommandRecipeID + '\'' +
                ", family='" + family + '\'' +
                ", scene='" + scene + '\'' +
                '}';
    }

    /**
     * Overwrites every stored field, family included; recipe.getTimer() is called three times and
     * must return a non-null Timer2.
     */
    public void copyFromSDKRecipe(Recipe recipe) {
        this.recipeID = recipe.getRecipeId();
        this.status = recipe.getStatus();
        this.triggerDeviceUUID = recipe.getTriggerDeviceUUID();
        this.actionDeviceUUID = recipe.getActionDeviceUUID();
        this.triggerType = recipe.getTriggerType();
        this.actionType = recipe.getActionType();
        this.triggerContent = recipe.getTriggerContent();
        this.actionContent = recipe.getActionContent();
        this.defaultflag = recipe.getDefaultFlag();
        this.recommandRecipeID = recipe.getRecommandRecipeID();
        this.family = recipe.getFamily();
        this.scene = recipe.getScene();

        timerStart = recipe.getTimer().getStart();
        timerEnd = recipe.getTimer().getEnd();
        timerFlag= recipe.getTimer().getFlag();

    }
}
