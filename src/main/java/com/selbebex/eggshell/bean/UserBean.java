/*
 * Keeps the signed-in user's id, token, token expiry text and profile, read from fastjson objects.
 * The constructor loads every key at once, and updateData later overwrites only the keys a
 * response carries.
 */
package com.selbebex.eggshell.bean;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class UserBean implements Serializable {

    private String uid;               //用户Id
    private String token;
    /**
     * Stored as the raw text received from the JSON.
     */
    private String expire_at;         //用户token的过期时间

    private String nickname;
    private String avatar;
    private String mobilePhoneNumber;
    private String password;
    private String intro;
    private boolean isCompleted;
    private boolean isPhoneVerified;

    /**
     * Absent string keys leave null, but is_completed and phone_state must be present. getBoolean
     * returns a Boolean that is unboxed here, and a null would throw.
     */
    public UserBean(JSONObject jsonObject) {

        uid               = jsonObject.getString("uid");
        token             = jsonObject.getString("token");
        expire_at         = jsonObject.getString("expire_at");
        nickname          = jsonObject.getString("nickname");
        avatar            = jsonObject.getString("avatar");
        intro             = jsonObject.getString("intro");
        isCompleted       = jsonObject.getBoolean("is_completed");
        isPhoneVerified   = jsonObject.getBoolean("phone_state");
    }

    /**
     * A key holding JSON null counts as absent for both strings and booleans, so this method
     * cannot clear a value. For example, a response with only nickname changes nickname and leaves
     * the token untouched.
     */
    public void updateData(JSONObject jsonObject) {
        if (jsonObject.getString("uid") != null) {

            uid = jsonObject.getString("uid");
        }

        if (jsonObject.getString("token") != null) {

            token = jsonObject.getString("token");
        }
        if (jsonObject.getString("expire_at") != null) {

            expire_at = jsonObject.getString("expire_at");
        }
        if (jsonObject.getString("nickname") != null) {

            nickname = jsonObject.getString("nickname");
        }

        if (jsonObject.getString("avatar") != null) {

            avatar = jsonObject.getString("avatar");
        }

        if (jsonObject.getString("intro") != null) {

            intro = jsonObject.getString("intro");
        }

        if (jsonObject.get("is_completed") != null) {

            // getBoolean is reached only after the null check, so the unboxing here cannot meet a
            // null.
            isCompleted = jsonObject.getBoolean("is_completed");
        }

        if (jsonObject.get("phone_state") != null) {

            isPhoneVerified = jsonObject.getBoolean("phone_state");
        }
    }

    public boolean isExpireToken() {

        return false;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getExpire_at() {
        return expire_at;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIntro() {
        return intro;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getPassword() {
        return password;
    }

    public boolean isPhoneVerified() {
        return isPhoneVerified;
    }

    public void setIsCompleted(boolean isCompleted) {
        this.isCompleted = isCompleted;
    }

}
