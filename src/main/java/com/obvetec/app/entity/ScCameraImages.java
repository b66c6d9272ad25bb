/*
 * Stores a camera picture as a Sugar ORM row. copyImageInfoFromSDKCameraImages fills all five
 * fields from a CameraImage but keeps the row id, so the row does not persist until save() is
 * called.
 */
package com.obvetec.app.entity;

import app.gateway.CameraImage;

import com.orm.SugarRecord;

/**
 * Locally stored picture of a camera, keyed by its image key.
 */
public class ScCameraImages extends SugarRecord {
    String gatewayUuid;
    String cameraUuid;
    String imageKey;
    String imageUrl;
    long timestamp;

    /**
     * Sugar ORM needs a public no-argument constructor to build rows when loading.
     */
    public ScCameraImages() {
    }

    public void copyImageInfoFromSDKCameraImages(CameraImage cameraImage) {
        this.gatewayUuid = cameraImage.getGatewayUuid();
        this.cameraUuid = cameraImage.getCameraUuid();
        this.imageKey = cameraImage.getImageKey();
        this.imageUrl = cameraImage.getImageUrl();
        this.timestamp = cameraImage.getTimestamp();
    }

    public String getImageKey() {
        return imageKey;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
