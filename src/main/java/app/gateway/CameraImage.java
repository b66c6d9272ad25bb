/*
 * Holds one camera image record: the gateway and camera uuids it belongs to, the image's relative
 * key and full URL, and a timestamp. ImageBatch groups these into one list per reply. The
 * no-argument constructor leaves the strings null and the timestamp 0. After construction only the
 * two uuids can be set, since key, URL and timestamp have getters but no setters.
 */
package app.gateway;

public class CameraImage {
    String gatewayUuid;
    String cameraUuid;
    /**
     * relative path of image
     */
    String imageKey;
    /**
     * full url of image
     */
    String imageUrl;
    long timestamp;

    public CameraImage() {}

    public CameraImage(String gatewayUuid, String cameraUuid, String imageKey, String imageUrl, long timestamp) {
        this.gatewayUuid = gatewayUuid;
        this.cameraUuid = cameraUuid;
        this.imageKey = imageKey;
        this.imageUrl = imageUrl;
        this.timestamp = timestamp;
    }

    public String getGatewayUuid() {
        return gatewayUuid;
    }

    public void setGatewayUuid(String gatewayUuid) {
        this.gatewayUuid = gatewayUuid;
    }

    public String getCameraUuid() {
        return cameraUuid;
    }

    public void setCameraUuid(String cameraUuid) {
        this.cameraUuid = cameraUuid;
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

    @Override
    public String toString() {
        return "CameraImage{" +
                "gatewayUuid='" + gatewayUuid + '\'' +
                ", cameraUuid='" + cameraUuid + '\'' +
                ", imageKey='" + imageKey + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }
}
