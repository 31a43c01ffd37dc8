/*
 * Dismisses the update dialog when its negative button is pressed.
 */
package com.teltavel.plugin.main.logic;

import android.view.View;

import com.teltavel.plugin.compat.BaseDialog;

class UpdateCancelListener implements BaseDialog.ClickListener {
    UpdateCancelListener(PluginUpdateChecker owner) {}

    @Override
    public void onClick(BaseDialog baseDialog, View v) {
      baseDialog.dismiss();
    }
}
