/*
 * Three strings that CustomEventFlow sends under these exact field names.
 */
package com.calbedex.v2.vo;

/**
 * A custom event of the game.
 */
public class CustomEventVo {
    public String EventId;
    public String EventParam;
    public String EventParamValue;
}
