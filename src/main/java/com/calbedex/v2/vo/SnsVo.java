/*
 * Public int fields that SnsFlow sends under these exact names, each as a string.
 */
package com.calbedex.v2.vo;

/**
 * A social (SNS) action of the player.
 */
public class SnsVo {
    public int Count;
    public int SNSType;
    public int SNSSubType;
    public int RecNum;
}
