/*
 * Persists the signed-in user's profile as a SugarRecord row. -1 in the int fields and "" in the
 * string fields mean "not set". updateWithAnotherUserinfo relies on these markers to merge only
 * the fields a partial update actually carries. The token is kept encrypted in the field: the
 * setter encrypts it and the getter decrypts it, both through Utils.
 */
package com.obvetec.app.entity;

import com.orm.SugarRecord;
import com.obvetec.app.util.Utils;

public class ScUserInfo extends SugarRecord {
    int loginType = -1;
    int accountType = -1;
    String nickname = "";
    String email = "";
    String mobile = "";
    /**
     * Always holds the encrypted form; write it through setEncryptToken so it is never stored as
     * plain text.
     */
    String encryptToken = "";
    int deviceNumber = -1;
    int familyNumber = -1;
    int recipeNumber = -1;

    public int getLoginType() {
        return loginType;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Decrypts on every read, so callers always receive the plain token.
     */
    public String getEncryptToken() {
        return Utils.decrypt(encryptToken);
    }

    public void setEncryptToken(String token) {
        this.encryptToken = Utils.encrypt(token);
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(int deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public int getFamilyNumber() {
        return familyNumber;
    }

    public void setFamilyNumber(int familyNumber) {
        this.familyNumber = familyNumber;
    }

    public int getRecipeNumber() {
        return recipeNumber;
    }

    public void setRecipeNumber(int recipeNumber) {
        this.recipeNumber = recipeNumber;
    }

    /**
     * Update data from another userinfo, only valid data will update to this userinfo.
     *
     * @param userinfo new userinfo contains valid data
     */
    public void updateWithAnotherUserinfo(ScUserInfo userinfo) {
        // A real value equal to the -1 marker can never be copied in by this merge.
        if (userinfo.getLoginType() != -1) {
            this.loginType = userinfo.getLoginType();
        }
        if (userinfo.getAccountType() != -1) {
            this.accountType = userinfo.getAccountType();
        }
        // The source's strings must not be null, otherwise isEmpty throws; the defaults of "" keep
        // a freshly built instance safe.
        if (!userinfo.getNickname().isEmpty()) {
            this.setNickname(userinfo.getNickname());
        }
        if (!userinfo.getEmail().isEmpty()) {
            this.setEmail(userinfo.getEmail());
        }
        if (!userinfo.getMobile().isEmpty()) {
            this.setMobile(userinfo.getMobile());
        }
        // The token is read decrypted from the source and encrypted again by this record's setter,
        // so the stored field always holds this record's own encryption of it.
        if (!userinfo.getEncryptToken().isEmpty()) {
            this.setEncryptToken(userinfo.getEncryptToken());
        }
        if (userinfo.getDeviceNumber() != -1) {
            this.setDeviceNumber(userinfo.getDeviceNumber());
        }
        if (userinfo.getFamilyNumber() != -1) {
            this.setFamilyNumber(userinfo.getFamilyNumber());
        }
        if (userinfo.getRecipeNumber() != -1) {
            this.setRecipeNumber(userinfo.getRecipeNumber());
        }
    }

    /**
     * Prints encryptToken as stored, in its encrypted form.
     */
    @Override
    public String toString() {
        return "ScUserInfo{" +
                "loginType=" + loginType +
                ", accountType=" + accountType +
                ", nickname='" + nickname + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", encryptToken='" + encryptToken + '\'' +
                ", deviceNumber=" + deviceNumber +
                ", familyNumber=" + familyNumber +
                ", recipeNumber=" + recipeNumber +
                '}';
    }
}
