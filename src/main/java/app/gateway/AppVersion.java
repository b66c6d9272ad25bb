/*
 * Holds one app-version broadcast as parseBroadcastCommand decodes it: a version number read from
 * four bytes into a long, a priority byte and four strings. It is handed to NotificationCenter and
 * read through getters only, but the fields have package access, so code in this package could
 * still change them.
 */
package app.gateway;

public class AppVersion {
    /**
     * Filled from PacketParser.readIntAsLong, whose four bytes the caller consumes before reading
     * the priority.
     */
    long versionNum;
    byte priority;
    /**
     * 升级apk的下载路径
     */
    String url;
    String checksum;
    /**
     * app显示的版本号名称
     */
    String versionName;
    /**
     * 应用描述
     */
    String changLog;

    public AppVersion(long versionNum, byte priority, String url, String checksum, String versionName, String changeLog) {
        this.versionNum = versionNum;
        this.priority = priority;
        this.url = url;
        this.checksum = checksum;
        this.versionName = versionName;
        // The parameter changeLog is stored in the field changLog and returned by getChangLog.
        this.changLog = changeLog;
    }

    public String getChangLog() {
        return changLog;
    }

    public long getVersionNum() {
        return versionNum;
    }

    public byte getPriority() {
        return priority;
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

    @Override
    public String toString() {
        return "AppVersion{" +
                "versionNum=" + versionNum +
                ", priority=" + priority +
                ", url='" + url + '\'' +
                ", checksum='" + checksum + '\'' +
                ", versionName='" + versionName + '\'' +
                ", changLog='" + changLog + '\'' +
                '}';
    }
}
