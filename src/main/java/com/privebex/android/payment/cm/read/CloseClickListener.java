/*
 * Close-button handler for the pay confirmation dialog: it dismisses the plugin's confirmDialog
 * and reports failure with a null error to the callback, which SmsCmReadPlugin.pay turns into a
 * CANCEL result.
 */
package com.privebex.android.payment.cm.read;

import android.view.View;

import com.privebex.lib.internal.RequestCallback;
import com.privebex.lib.utils.LogUtil;

final class CloseClickListener
  implements View.OnClickListener
{
  final SmsCmReadPlugin plugin;
  final RequestCallback callback;

  CloseClickListener(SmsCmReadPlugin plugin, RequestCallback callback)
  {
    this.plugin = plugin;
    this.callback = callback;
  }

  @Override
  public final void onClick(View v)
  {
    LogUtil.d("SmsCmRead", "showPayDialog close button onClick");
    this.plugin.confirmDialog.dismiss();
    this.callback.onFail(null);
  }
}
