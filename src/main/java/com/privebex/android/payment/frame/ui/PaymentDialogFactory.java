/*
 * Builds the charge centre's Android dialogs from plain views. Each payment dialog is a padded
 * column whose method buttons read the amount through amount(), which gives either the fixed price
 * or the typed number. Only a positive amount is passed to Listener.onMethodChosen, and the close
 * button and the other-methods button call the same Listener. balanceView is static state shared
 * by createPaymentListDialog, which sets it, and updateBalance, which rewrites its text later.
 */
package com.privebex.android.payment.frame.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privebex.android.payment.frame.PaymentPlugin;
import com.privebex.android.payment.frame.bean.ChargeMethod;

import java.util.List;

/**
 * The charge centre's dialogs, built in code: the payment list (balance, a fixed price or a field
 * for the amount, a button per method), the last-payment dialog and the exit dialog.
 */
final class PaymentDialogFactory {
    /**
     * onMethodChosen gets the method's identifier and an amount that is always above zero.
     */
    interface Listener {
        void onMethodChosen(int methodId, float price);

        void onOtherMethods();

        void onClosed();
    }

    /**
     * Balance line of the latest payment list built with balance on; null when that list had none.
     */
    private static TextView balanceView;

    private static LinearLayout column(Context context, String description) {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(24, 24, 24, 24);
        if (description != null) {
            TextView desc = new TextView(context);
            desc.setText(description);
            column.addView(desc);
        }
        return column;
    }

    /**
     * A null field means a fixed price, which is returned as is. Unparsable text, including an
     * empty field, gives -1: "12.5" gives 12.5 and "abc" gives -1.
     */
    private static float amount(EditText field, float price) {
        if (field == null) return price;
        try {
            return Float.parseFloat(field.getText().toString());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * A fixed price is shown with two decimals (6 shows as 6.00) and null is returned, so amount()
     * uses the price; otherwise the field is returned for amount() to read.
     */
    private static EditText priceView(Context context, LinearLayout column, float price, boolean fixedPrice) {
        if (fixedPrice) {
            TextView text = new TextView(context);
            text.setText(String.format("%.2f", price));
            column.addView(text);
            return null;
        }
        EditText field = new EditText(context);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.setHint("0.00");
        column.addView(field);
        return field;
    }

    private static Button methodButton(Context context, final ChargeMethod method, final EditText field, final float price,
                                       final Listener listener) {
        Button button = new Button(context);
        button.setText(method.name);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is read at click time, so edits made after the dialog opened count.
                float value = amount(field, price);
                // Zero, negative or unparsable amounts do nothing, and the dialog stays open.
                if (value > 0) listener.onMethodChosen(method.identifier, value);
            }
        });
        return button;
    }

    private static Dialog dialog(Context context, LinearLayout column, final Listener listener) {
        // Not cancelable, so the back key and outside touches do not dismiss it; AlertDialog
        // dismisses it after the close button's onClosed runs.
        return new AlertDialog.Builder(context).setView(column).setCancelable(false)
                .setNegativeButton(PaymentPlugin.getInstance().getString("close"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onClosed();
                    }
                }).create();
    }

    static Dialog createPaymentListDialog(Context context, String description, float price, boolean fixedPrice,
                                          List<ChargeMethod> methods, boolean balanceEnabled, String balance, Listener listener) {
        LinearLayout column = column(context, description);
        // Reset first, so a list without a balance leaves updateBalance nothing to write to.
        balanceView = null;
        if (balanceEnabled) {
            balanceView = new TextView(context);
            balanceView.setText(balance);
            column.addView(balanceView);
        }
        EditText field = priceView(context, column, price, fixedPrice);
        // One button per method, in list order, and all of them read the same field or fixed
        // price.
        for (ChargeMethod m : methods) column.addView(methodButton(context, m, field, price, listener));
        return dialog(context, column, listener);
    }

    static Dialog createLastPaymentDialog(Context context, String description, float price, boolean fixedPrice,
                                          ChargeMethod method, final Listener listener) {
        LinearLayout column = column(context, description);
        EditText field = priceView(context, column, price, fixedPrice);
        column.addView(methodButton(context, method, field, price, listener));
        Button others = new Button(context);
        others.setText(PaymentPlugin.getInstance().getString("other_pay_methods"));
        others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOtherMethods();
            }
        });
        column.addView(others);
        return dialog(context, column, listener);
    }

    static Dialog createExitDialog(Context context, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, which tells them apart by its which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE).
        return new AlertDialog.Builder(context).setMessage(PaymentPlugin.getInstance().getString("exit_charge_tips")).setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create();
    }

    static void updateBalance(String balance) {
        if (balanceView != null) balanceView.setText(balance);
    }
}
