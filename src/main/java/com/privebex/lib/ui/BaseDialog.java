/*
 * Builds a white RelativeLayout as the whole dialog view, sized in pixels, with an optional "X"
 * button pinned to the top right. The dialog is never cancelable, so touching outside does
 * nothing. The back key closes it only when backed is set. Both the button and the back key go
 * through close, which calls the closed listener if one is set and otherwise dismisses.
 */
package com.privebex.lib.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.privebex.lib.internal.ResourceManager;

/**
 * A dialog of the given size in px whose content goes into contentLayout; with closed, a close
 * button in the corner; with backed, the back key closes it; a closed listener acts instead.
 */
public class BaseDialog extends Dialog {
    /**
     * Subclasses add their views here. When closed is set, the close button is already its first
     * child.
     */
    protected RelativeLayout contentLayout;
    protected ResourceManager resourceManager;
    private final boolean backed;
    private View.OnClickListener closedListener;

    public BaseDialog(Context context, ResourceManager resourceManager, boolean closed, boolean backed, int width, int height) {
        super(context);
        this.resourceManager = resourceManager;
        this.backed = backed;
        // Must run before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentLayout = new RelativeLayout(context);
        contentLayout.setBackgroundColor(Color.WHITE);
        if (closed) {
            Button close = new Button(context);
            close.setText("X");
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(v);
                }
            });
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            contentLayout.addView(close, lp);
        }
        setContentView(contentLayout);
        // Turns off Dialog's own back-key and outside-touch dismissal. onKeyDown below handles
        // back itself.
        setCancelable(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Width and height are raw pixels, so callers convert dp themselves, for example with
            // DeviceUtil.dipToPx.
            getWindow().setLayout(width, height);
        }
    }

    /** What the close button (and, with backed, the back key) does instead of dismissing. */
    public void setOnClosedListener(View.OnClickListener listener) {
        closedListener = listener;
    }

    protected void close(View v) {
        // A listener replaces dismissal entirely. It must dismiss the dialog itself if the dialog
        // should go away.
        if (closedListener != null) closedListener.onClick(v);
        else dismiss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Without backed, back falls through to super, and the non-cancelable dialog stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && backed) {
            // Passes contentLayout as the view because no button was clicked.
            close(contentLayout);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
