package app.gateway;

/**
 * Gateway firmware information from the gateway-info reply: code is the version code, type the
 * gateway model.
 */
public class GatewayInfo {
    long code;
    String versionName;
    String type;
    long timestamp;
    String description;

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
        return "GatewayInfo{" +
                "code=" + code +
                ", versionName='" + versionName + '\'' +
                ", type='" + type + '\'' +
                ", timestamp=" + timestamp +
                ", description='" + description + '\'' +
                '}';
    }
}
