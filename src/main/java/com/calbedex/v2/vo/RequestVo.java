/*
 * PlayerRegister sends this user id under the key vUsersid; when it is left null, Gson omits it.
 */
package com.calbedex.v2.vo;

/**
 * A sign-in or registration record: the user.
 */
public class RequestVo {
    private String vUsersid;

    public void setvUsersid(String vUsersid) {
        this.vUsersid = vUsersid;
    }
}
