/*
 * Has setters only: Gson reads these private fields directly, and MoneyFlow sends each one under
 * its field name, as a string. Fields never set are sent as "0".
 */
package com.calbedex.v2.vo;

/**
 * A change of the player's money.
 */
public class MoneyVo {
    /**
     * The field names, case included, become the record's keys, so renaming a field changes the
     * keys the server receives.
     */
    private int reason;
    private int addOrReduce;
    private int iMoneyType;
    private int afterMoney;
    private int iMoney;
    private int subReason;
    private int level;

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setAddOrReduce(int addOrReduce) {
        this.addOrReduce = addOrReduce;
    }

    public void setiMoneyType(int iMoneyType) {
        this.iMoneyType = iMoneyType;
    }

    public void setAfterMoney(int afterMoney) {
        this.afterMoney = afterMoney;
    }

    public void setiMoney(int iMoney) {
        this.iMoney = iMoney;
    }

    public void setSubReason(int subReason) {
        this.subReason = subReason;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
