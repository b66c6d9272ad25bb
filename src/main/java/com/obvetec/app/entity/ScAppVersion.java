package com.obvetec.app.entity;

import app.gateway.AppVersion;

import com.orm.SugarRecord;

/**
 * The newest app version the server announced, kept as the single row with id 1 (see
 * DbHelper.getAppVersion). Sugar stores no byte fields, so the priority is kept as an int.
 */
public class ScAppVersion extends SugarRecord {
    long versionNum;
    int priority;
    String url;
    String checksum;
    String versionName;
    String changeLog;

    /**
     * Sugar builds the records it loads through this no-argument constructor.
     */
    public ScAppVersion() {
    }

    public ScAppVersion(AppVersion appVersion) {
        // The fixed id 1 makes every save write the same row instead of adding one.
        setId(1L);
        updateByNewAppVersion(appVersion);
    }

    public void updateByNewAppVersion(AppVersion appVersion) {
        this.versionNum = appVersion.getVersionNum();
        this.priority = appVersion.getPriority();
        this.url = appVersion.getUrl();
        this.checksum = appVersion.getChecksum();
        this.versionName = appVersion.getVersionName();
        this.changeLog = appVersion.getChangLog();
    }

    public long getVersionNum() {
        return versionNum;
    }

    public byte getPriority() {
        // Cast back to byte, so a stored int outside -128..127 wraps: 200 reads as -56.
        return (byte) priority;
    }

    public String getUrl() {
        return url;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getChangeLog() {
        return changeLog;
    }
}
