/*
 * Holds a gateway's version details as read from a gateway-info reply. The constructor sets all
 * five fields once, and nothing changes them afterwards. Only the code, version name and model
 * have getters, and ScGateway.UpdateGatewayInfo copies exactly those three. toString prints every
 * field, including the timestamp and description.
 */
package app.gateway;

/**
 * The gateway's version as the gateway-info reply gives it: code is the version code, type the
 * model.
 */
public class GatewayInfo {
    private long code;
    private String versionName;
    private String type;
    private long timestamp;
    private String description;

    public GatewayInfo(long code, String versionName, String type, long timestamp, String description) {
        this.code = code;
        this.versionName = versionName;
        this.type = type;
        this.timestamp = timestamp;
        this.description = description;
    }

    public long getCode() {
        return code;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return "GatewayInfo{code=" + code + ", versionName='" + versionName + "', type='" + type
                + "', timestamp=" + timestamp + ", description='" + description + "'}";
    }
}
