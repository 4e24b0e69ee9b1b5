/*
 * Fields that RoleFlow sends under these exact names; unset strings are omitted by Gson.
 */
package com.calbedex.v2.vo;

/**
 * A role made or changed.
 */
public class RoleVo {
    public String iRoleId;
    public String vRoleName;
    public int vRoleType;
    public String vRoleSex;
    public int vRoleLevel;
    public int VPERATIONTYPE;
}
