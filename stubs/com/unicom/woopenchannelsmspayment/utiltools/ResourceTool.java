/* Stand-in for the WoPlus SDK's ResourceTool: the request code of the payment screen. */
package com.unicom.woopenchannelsmspayment.utiltools;

public class ResourceTool {
    public static final int SDK_DATA_REQ = 0x5701;
}
