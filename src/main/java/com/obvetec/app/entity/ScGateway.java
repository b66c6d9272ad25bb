/*
 * Stores one gateway and its owning user as a Sugar ORM row. It combines two sources: a
 * GatewayInfo fills the current version code, name and model, and a GatewayUpdateVersion fills the
 * next version code. Each UpdateGatewayInfo overload touches only its own fields, so both sources
 * can be applied to the same row in either order. DeviceDetailActivity compares the two codes to
 * decide whether to offer an update.
 */
package com.obvetec.app.entity;

import app.gateway.GatewayInfo;
import app.gateway.GatewayUpdateVersion;

import com.orm.SugarRecord;

/**
 * Locally stored gateway (one per family, keyed by its uuid) and the user it belongs to. The
 * column user holds the user's id. A next version code above the current one means a firmware
 * update is ready.
 */
public class ScGateway extends SugarRecord {
    /**
     * A reference to ScUserInfo, which Sugar persists as a relation.
     */
    ScUserInfo user;
    String gatewayUuid;
    String familyName;
    String gatewayVersionName;
    long gatewayVersionCode;
    /**
     * Stays 0 until a GatewayUpdateVersion is applied, so a fresh row with current code 5 and next
     * code 0 counts as up to date.
     */
    long gatewayNextVersionCode;
    String gatewayModel;

    public ScGateway() {
    }

    public ScGateway(GatewayInfo info, String gatewayUuid) {
        this.gatewayUuid = gatewayUuid;
        // The uuid is set first; the version fields come from info, and the next code is left at
        // 0.
        UpdateGatewayInfo(info);
    }

    public ScGateway(GatewayUpdateVersion updateVersion) {
        // This constructor leaves gatewayUuid null, so the caller must set it with setGatewayUuid
        // before the row can be found by uuid.
        UpdateGatewayInfo(updateVersion);
    }

    public void UpdateGatewayInfo(GatewayInfo info) {
        // The next version code is not touched here, so a pending update stays recorded after a
        // refresh.
        this.gatewayVersionCode = info.getCode();
        this.gatewayVersionName = info.getVersionName();
        this.gatewayModel = info.getType();
    }

    public void UpdateGatewayInfo(GatewayUpdateVersion updateVersion) {
        // Only the next version code changes here; the current version, name and model are kept.
        this.gatewayNextVersionCode = updateVersion.getVersionNum();
    }

    public void setUser(ScUserInfo user) {
        this.user = user;
    }

    public String getGatewayUuid() {
        return gatewayUuid;
    }

    public void setGatewayUuid(String gatewayUuid) {
        this.gatewayUuid = gatewayUuid;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public String getGatewayVersionName() {
        return gatewayVersionName;
    }

    public void setGatewayVersionName(String gatewayVersionName) {
        this.gatewayVersionName = gatewayVersionName;
    }

    public long getGatewayVersionCode() {
        return gatewayVersionCode;
    }

    public void setGatewayVersionCode(long gatewayVersionCode) {
        this.gatewayVersionCode = gatewayVersionCode;
    }

    public long getGatewayNextVersionCode() {
        return gatewayNextVersionCode;
    }

    public String getGatewayModel() {
        return gatewayModel;
    }
}
