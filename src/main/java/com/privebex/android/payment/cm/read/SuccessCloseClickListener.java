/*
 * Close-button handler for the success dialog: closing still reports OK to the plugin with the
 * stored payment details, just as the dialog's OK button does.
 */
package com.privebex.android.payment.cm.read;

import android.view.View;

import com.google.gson.JsonObject;
import com.privebex.lib.utils.LogUtil;

final class SuccessCloseClickListener
implements View.OnClickListener
{
final SmsCmReadPlugin plugin;
final JsonObject payResult;

SuccessCloseClickListener(SmsCmReadPlugin plugin, JsonObject payResult)
{
  this.plugin = plugin;
  this.payResult = payResult;
}

@Override
public final void onClick(View v)
{
  LogUtil.d("SmsCmRead", "showPaySuccessDialog close button onClick");
  this.plugin.notifyPaySuccess(this.payResult);
}
}
