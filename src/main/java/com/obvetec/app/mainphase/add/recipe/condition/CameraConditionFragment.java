/*
 * Condition page for a camera device. It reuses the base list of condition rows and adds a camera
 * type, which the pager adapter reads to choose between two titles and icons.
 */
package com.obvetec.app.mainphase.add.recipe.condition;

import android.annotation.SuppressLint;

import java.util.List;

@SuppressLint("ValidFragment")
public final class CameraConditionFragment extends RelationConditionFragment {
    /**
     * Defaults to 7, so the five-argument constructor leads to the adapter's recipe_camera branch.
     * Only 12 selects the other branch.
     */
    private int cameraType = 7;

    public CameraConditionFragment(List<Integer> conditionTypes, String deviceUuid, int triggerOrAction, String savedValue, int triggerType, int cameraType) {
        this.conditionTypes = conditionTypes;
        this.deviceUuid = deviceUuid;
        this.triggerOrAction = triggerOrAction;
        this.savedValue = savedValue;
        this.triggerType = triggerType;
        this.cameraType = cameraType;
    }

    /**
     * Leaves cameraType at its default of 7.
     */
    public CameraConditionFragment(List<Integer> conditionTypes, String deviceUuid, int triggerOrAction, String savedValue, int triggerType) {
        this.conditionTypes = conditionTypes;
        this.deviceUuid = deviceUuid;
        this.triggerOrAction = triggerOrAction;
        this.savedValue = savedValue;
        this.triggerType = triggerType;
    }

    public int getCameraType() {
        return this.cameraType;
    }
}
