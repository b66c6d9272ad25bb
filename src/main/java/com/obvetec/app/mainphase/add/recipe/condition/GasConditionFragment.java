/*
 * A gas-device condition page whose behavior all comes from RelationConditionFragment; its
 * constructor only fills the five inherited condition settings.
 */
package com.obvetec.app.mainphase.add.recipe.condition;

import android.annotation.SuppressLint;

import java.util.List;

@SuppressLint("ValidFragment")
public final class GasConditionFragment extends RelationConditionFragment {
    public GasConditionFragment(List<Integer> conditionTypes, String deviceUuid, int triggerOrAction, String savedValue, int triggerType) {
        this.conditionTypes = conditionTypes;
        this.deviceUuid = deviceUuid;
        this.triggerOrAction = triggerOrAction;
        this.savedValue = savedValue;
        this.triggerType = triggerType;
    }
}
