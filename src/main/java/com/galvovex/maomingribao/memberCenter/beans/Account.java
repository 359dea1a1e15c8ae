/*
 * Holds the reader that NewLoginActivity stores as JSON and readAccount restores. The constructor
 * sets only uid, nickname and mobile, so sex stays 0 and faceUrl stays null unless the stored JSON
 * holds them.
 */
package com.galvovex.maomingribao.memberCenter.beans;

/**
 * The logged-in reader.
 */
public class Account {

    private int uid;
    private String nickName;
    private int sex;
    private String mobile;
    private String faceUrl;

    public Account(int uid, String nickName, String mobile) {
        this.uid = uid;
        this.nickName = nickName;
        this.mobile = mobile;
    }

    public int getUid() {
        return uid;
    }

    public String getNickName() {
        return nickName;
    }

    public int getSex() {
        return sex;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
