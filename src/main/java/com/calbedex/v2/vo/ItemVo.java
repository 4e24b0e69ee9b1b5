/*
 * Has setters only: Gson reads these private fields directly, and ItemFlow sends each one under
 * its field name, as a string. Fields never set are sent as "0".
 */
package com.calbedex.v2.vo;

/**
 * A change of the player's items.
 */
public class ItemVo {
    /**
     * The field names, case included, become the record's keys, so renaming a field changes the
     * keys the server receives.
     */
    private int iGoodsType;
    private int iGoodsId;
    private int afterCount;
    private int count;
    private int reason;
    private int subReason;
    private int addOrReduce;

    public void setiGoodsType(int iGoodsType) {
        this.iGoodsType = iGoodsType;
    }

    public void setiGoodsId(int iGoodsId) {
        this.iGoodsId = iGoodsId;
    }

    public void setAfterCount(int afterCount) {
        this.afterCount = afterCount;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setSubReason(int subReason) {
        this.subReason = subReason;
    }

    public void setAddOrReduce(int addOrReduce) {
        this.addOrReduce = addOrReduce;
    }
}
