/* Stand-in for the Unicom WoPlus SMS payment SDK: present, so WoPlusPlugin's probe finds it. */
package com.unicom.woopenchannelsmspayment;

public class UnicomWoOpenPayment {
}
