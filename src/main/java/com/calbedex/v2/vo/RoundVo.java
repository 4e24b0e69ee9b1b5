/*
 * Public int fields that RoundFlow sends under these exact names; unset fields send "0".
 */
package com.calbedex.v2.vo;

/**
 * A finished round (battle).
 */
public class RoundVo {
    public int BattleID;
    public int BattleType;
    public int RoundScore;
    public int RoundTime;
    public int Rank;
    public int Result;
    public int Gold;
}
