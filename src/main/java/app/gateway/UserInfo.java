package app.gateway;

/**
 * The account's profile as the user-info reply gives it, in the order updateUserInfo sends it.
 * An empty field arrives as null and is kept as "".
 */
public class UserInfo {
    private String mobile;
    private String email;
    private String nickname;

    public UserInfo(String mobile, String email, String nickname) {
        // Null becomes "" so the getters never return null. A missing field and an empty one then
        // look the same.
        this.mobile = mobile == null ? "" : mobile;
        this.email = email == null ? "" : email;
        this.nickname = nickname == null ? "" : nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }
}
