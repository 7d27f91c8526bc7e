/*
 * Five user fields held as strings, set together by the full constructor or left null by the empty
 * one.
 */
package com.eltetor.dsono.model;

public class MUser {
    public String userType;    //사용자 구분
    public String token;
    public String userId;      //사용자 아이디
    public String userPass;    //사용자 비밀번호
    public String nickName;    //사용자 닉네임

    public MUser(String userType, String token, String userId, String userPass, String nickName) {
        this.userType = userType;
        this.token = token;
        this.userId = userId;
        this.userPass = userPass;
        this.nickName = nickName;
    }

    /**
     * Creates an instance whose five fields start null.
     */
    public MUser() {

    }


}
