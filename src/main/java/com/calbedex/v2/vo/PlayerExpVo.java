/*
 * Public int fields that PlayerExpFlow sends under these exact names; unset fields send "0".
 */
package com.calbedex.v2.vo;

/**
 * A change of the player's experience and level.
 */
public class PlayerExpVo {
    public int ExpChange;
    public int BeforeLevel;
    public int AfterLevel;
    public int Time;
    public int Reason;
    public int SubReason;
}
