/*
 * Holds the outcome of one parsed reply: the result code in type, plus the payload field that the
 * parse method for that command filled. The other fields stay null, so callers read the getter
 * that matches the command they sent.
 */
package app.gateway;

import app.device.Device;
import app.recipe.Recipe;
import app.recipe.RecommendedRecipe;
import app.timelog.TimeLogs;

import java.util.ArrayList;
import java.util.Map;

public class ReplyResult {

    /**
     * Result code. RepliesParser builds every instance with 0, because non-zero results go to
     * onError instead.
     */
    byte type;
    Map<String, Device> deviceMap;
    String text;
    ArrayList<DeviceIdentity> subAccounts;
    Map<Integer, Recipe> recipes;
    /**
     * Filled by the recipe list query, which includes logs, and by the log number query, which
     * sets only the count.
     */
    TimeLogs recipeList;
    ArrayList<RecommendedRecipe> items;
    GatewayInfo gatewayVersion;
    
    /**
     * Protocol parameters. The count inside is -1 for a plain protocol query.
     */
    KeyedParams protocolMap;

    ImageBatch cameraImages;

    UserInfo userInfo;

    public ImageBatch getCameraImages() {
        return cameraImages;
    }

    public void setCameraImages(ImageBatch cameraImages) {
        this.cameraImages = cameraImages;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    PhoneState phoneState;
    /**
     * Boxed, so a scene that was never set stays null.
     */
    Byte sceneId;

    public ReplyResult() {
    }

    public ReplyResult(byte type) {
        this.type = type;
    }

    public byte getType() {
        return type;
    }

    public Map<String, Device> getDeviceMap() {
        return deviceMap;
    }

    public void setDeviceMap(Map<String, Device> deviceMap) {
        this.deviceMap = deviceMap;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public ArrayList<DeviceIdentity> getSubAccounts() {
        return subAccounts;
    }

    public void setSubAccounts(ArrayList<DeviceIdentity> subAccounts) {
        this.subAccounts = subAccounts;
    }

    public Map<Integer, Recipe> getRecipes() {
        return recipes;
    }

    public void setRecipes(Map<Integer, Recipe> recipes) {
        this.recipes = recipes;
    }

    public TimeLogs getRecipeList() {
        return recipeList;
    }

    public void setRecipeList(TimeLogs recipeList) {
        this.recipeList = recipeList;
    }

    public ArrayList<RecommendedRecipe> getItems() {
        return items;
    }

    public void setItems(ArrayList<RecommendedRecipe> items) {
        this.items = items;
    }

    public GatewayInfo getGatewayVersion() {
        return gatewayVersion;
    }

    public void setGatewayVersion(GatewayInfo gatewayVersion) {
        this.gatewayVersion = gatewayVersion;
    }

    public void setPhoneState(PhoneState phoneStateParsed)
    {
        phoneState = phoneStateParsed;
    }

    public KeyedParams getProtocolMap() {
        return protocolMap;
    }

    public void setProtocolMap(KeyedParams protocolMap) {
        this.protocolMap = protocolMap;
    }

    public void setSceneId(byte sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * Unboxes sceneId, so calling this on a result that has no scene throws NullPointerException.
     */
    public byte getSceneId() {
        return sceneId;
    }
}
