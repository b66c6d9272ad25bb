/*
 * Carries one gateway update offer: a numeric version, a one-byte priority, a display name and the
 * uuid of the target gateway. The constructor sets all four values and getters read them back.
 */
package app.gateway;

public class GatewayUpdateVersion {
    long versionNum;
    byte priority;
    String versionName;
    String gatewayUuid;

    public GatewayUpdateVersion(long versionNum, byte priority, String versionName, String gatewayUuid) {
        this.versionNum = versionNum;
        this.priority = priority;
        this.versionName = versionName;
        this.gatewayUuid = gatewayUuid;
    }

    public long getVersionNum() {
        return versionNum;
    }

    public byte getPriority() {
        return priority;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getGatewayUuid() {
        return gatewayUuid;
    }

    @Override
    public String toString() {
        // The printed label is GatewayUpdateReadyVersion, not the class name, so log searches must
        // use that text.
        return "GatewayUpdateReadyVersion{" +
                "versionNum=" + versionNum +
                ", priority=" + priority +
                ", versionName='" + versionName + '\'' +
                ", gatewayUuid='" + gatewayUuid + '\'' +
                '}';
    }
}
