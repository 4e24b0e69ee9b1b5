/*
 * Extends BaseDialog with a vertical column of notify text, a product line and an OK button,
 * placed as the content layout's first child. backed is fixed to false, so the back key never
 * closes this dialog. Its closed listener dismisses the dialog and then tells the DialogListener.
 * The OK button does not dismiss; what happens next is left to onOkClick, which always receives an
 * empty string.
 */
package com.privebex.lib.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privebex.lib.internal.ResourceManager;

import java.util.Map;

/**
 * Confirms an SMS payment: the params' notify text (notifySuccessText once paid), the product name
 * and price, an OK button and the close button.
 */
public class PayConfirmationDialog extends BaseDialog {

    public interface DialogListener {
        void onOkClick(String number);

        void onGoToClick();

        void onCloseClick();
    }

    public PayConfirmationDialog(Context context, ResourceManager resourceManager, Map<String, Object> params,
                                 boolean closed, boolean paid, int width, int height, final DialogListener listener) {
        super(context, resourceManager, closed, false, width, height);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        // Padding is in raw pixels, not dp.
        column.setPadding(24, 48, 24, 24);
        // paid chooses the key. A missing key shows empty text rather than "null".
        Object notify = params.get(paid ? "notifySuccessText" : "notifyText");
        TextView text = new TextView(context);
        text.setText(notify != null ? notify.toString() : "");
        column.addView(text);
        TextView product = new TextView(context);
        // Built by string concatenation, so a missing name or price shows as "null". For example,
        // name "Gold" and price 6 give "Gold  6" with two spaces.
        product.setText(params.get("name") + "  " + params.get("price"));
        column.addView(product);
        Button ok = new Button(context);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOkClick("");
            }
        });
        column.addView(ok);
        // Index 0 puts the column below the close button in drawing order. The button therefore
        // stays on top and clickable where the two overlap.
        contentLayout.addView(column, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        setOnClosedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses first, so onCloseClick runs with the dialog already gone.
                dismiss();
                listener.onCloseClick();
            }
        });
    }
}
