/*
 * Holds one cloud-recommended recipe as an immutable value: every field is set in the constructor
 * and read through getters. Implementing Serializable means every field must stay serializable;
 * all of them are primitives or Strings.
 */
package app.recipe;

import java.io.Serializable;

/**
 * A recipe the cloud recommends: how many use it, its star level, its text, and the trigger and
 * action it pairs.
 */
public class RecommendedRecipe implements Serializable {
    private long count;
    private byte starLevel;
    private String info;
    private String detail;
    /**
     * Trigger and action types are plain ints, whose meaning depends on the code that reads them.
     */
    private int triggerType;
    private int actionType;
    private String triggerContent;
    private String actionContent;

    public RecommendedRecipe(long count, byte starLevel, String info, String detail, int triggerType,
                             int actionType, String triggerContent, String actionContent) {
        this.count = count;
        this.starLevel = starLevel;
        this.info = info;
        this.detail = detail;
        this.triggerType = triggerType;
        this.actionType = actionType;
        this.triggerContent = triggerContent;
        this.actionContent = actionContent;
    }

    public long getCount() {
        return count;
    }

    public byte getStarLevel() {
        return starLevel;
    }

    public String getInfo() {
        return info;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public int getActionType() {
        return actionType;
    }

    public String getTriggerContent() {
        return triggerContent;
    }

    public String getActionContent() {
        return actionContent;
    }
}
