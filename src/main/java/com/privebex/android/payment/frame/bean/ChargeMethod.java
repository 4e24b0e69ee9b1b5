/*
 * Plain holder for one payment method; elsewhere its identifier is matched against a stored
 * PaymentMethod id.
 */
package com.privebex.android.payment.frame.bean;

/**
 * A payment method offered in the charge centre: its method id and its name.
 */
public class ChargeMethod {
    public int identifier;
    public String name;
}
