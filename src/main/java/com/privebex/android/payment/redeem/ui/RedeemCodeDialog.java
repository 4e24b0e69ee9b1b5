/*
 * Builds the redeem-code dialog in code inside BaseDialog's contentLayout, stacking a title, the
 * code field, a submit button and a cancel button in a padded column. Submit hands the trimmed
 * code to RedeemDialogCallback, BaseDialog's close control reports onDialogCancelled, and show()
 * reports onDialogShown once the dialog is up. The cancel button does nothing until
 * setCancelButtonListener gives it a listener.
 */
package com.privebex.android.payment.redeem.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privebex.lib.internal.ResourceManager;
import com.privebex.lib.ui.BaseDialog;

/**
 * The redeem-code dialog: a field for the code, a submit and a cancel button.
 */
public class RedeemCodeDialog extends BaseDialog {

    public interface RedeemDialogCallback {
        void onCodeSubmitted(String code);

        void onDialogCancelled();

        void onDialogShown();
    }

    private final RedeemDialogCallback callback;
    /**
     * Kept so its listener can be set after construction.
     */
    private final Button cancelButton;

    public RedeemCodeDialog(Context context, ResourceManager resourceManager, boolean closed, boolean backed,
                            int width, int height, final RedeemDialogCallback callback) {
        // closed, backed, width and height go to BaseDialog unchanged.
        super(context, resourceManager, closed, backed, width, height);
        this.callback = callback;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(24, 24, 24, 24);
        TextView title = new TextView(context);
        title.setText(resourceManager.getString("TITLE_REDEEM"));
        column.addView(title);
        final EditText code = new EditText(context);
        code.setHint(resourceManager.getString("HINT_REDEEM_CODE"));
        column.addView(code);
        Button submit = new Button(context);
        submit.setText(resourceManager.getString("BUTTON_REDEEM"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed, so " AB12 " is sent as "AB12"; no other checking
                // happens here.
                callback.onCodeSubmitted(code.getText().toString().trim());
            }
        });
        column.addView(submit);
        cancelButton = new Button(context);
        cancelButton.setText(resourceManager.getString("BUTTON_CANCEL"));
        column.addView(cancelButton);
        // Full width, with the height of its content.
        contentLayout.addView(column, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        setOnClosedListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDialogCancelled();
            }
        });
    }

    public void setCancelButtonListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show(), so the callback sees the dialog already showing.
        callback.onDialogShown();
    }
}
