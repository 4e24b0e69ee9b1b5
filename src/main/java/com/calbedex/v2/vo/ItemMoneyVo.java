/*
 * Has setters only: Gson reads the private fields directly, and ItemMoneyFlow sends each one under
 * its field name, as a string. Fields never set go out as "0".
 */
package com.calbedex.v2.vo;

/**
 * An item bought with game money.
 */
public class ItemMoneyVo {
    /**
     * The field names, case included, become the record's keys, so renaming a field changes what
     * the server receives.
     */
    private int iGoodsType;
    private int iGoodsId;
    private int count;
    private int iMoney;
    private int level;
    private int iMoneyType;

    public void setiGoodsType(int iGoodsType) {
        this.iGoodsType = iGoodsType;
    }

    public void setiGoodsId(int iGoodsId) {
        this.iGoodsId = iGoodsId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setiMoney(int iMoney) {
        this.iMoney = iMoney;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setiMoneyType(int iMoneyType) {
        this.iMoneyType = iMoneyType;
    }
}
