/*
 * Handles the update dialog's positive button. Unless the update is forced, it first closes the
 * dialog. It then opens one of two download links, chosen by whether the main plug-in's package is
 * installed on the device.
 */
package com.teltavel.plugin.main.logic;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.blankj.utilcode.util.Utils;
import com.teltavel.plugin.compat.AppHolder;
import com.teltavel.plugin.compat.BaseDialog;
import com.teltavel.plugin.compat.UriOpener;

class UpdateDownloadListener implements BaseDialog.ClickListener {
    final PluginUpdateChecker owner;
    final EpPluginConfigHolder updateInfo;

    @Override
    public void onClick(BaseDialog baseDialog, View v) {
      // On a forced update, the dialog stays open after the click.
      if (!updateInfo.isForceUpdate()) {
        baseDialog.dismiss();
      }
      // 判断当前是否已安装助手app
      String mainPluginPkgName = AppHolder.getInstance()
              .getPackConfig().mainPluginConfig.getPackageName();
      PackageManager packageManager = Utils.getApp().getPackageManager();
      boolean installedAssistantApp = false;
      try {
        // NameNotFoundException means the package is not installed; the flag stays false and the
        // stack trace is only printed.
        if (packageManager.getApplicationInfo(mainPluginPkgName, 0) != null) {
          installedAssistantApp = true;
        }
      } catch (PackageManager.NameNotFoundException e) {
        e.printStackTrace();
      }
      String downloadUrl;
      // When installed, the jump template's ${packageName} placeholder is filled with that package
      // name; otherwise the config's assistant download URL is used as it is.
      if (installedAssistantApp) {
        String assistantAppPkgName = AppHolder.getInstance()
                .getPackConfig().mainPluginConfig.getPackageName();
        String downloadTemplate = AppHolder.getInstance()
                .getPackConfig().mainPluginConfig.getJumpAssistantDownloadUrl();
        downloadUrl = downloadTemplate.replace("${packageName}", assistantAppPkgName);
      } else {
        downloadUrl = updateInfo.getAssistantAppDownloadUrl();
      }
      // The chosen URL is opened even when the dialog stays up for a forced update.
      UriOpener.open(Uri.parse(downloadUrl));
    }

    UpdateDownloadListener(PluginUpdateChecker owner, EpPluginConfigHolder updateInfo) {
      this.owner = owner;
      this.updateInfo = updateInfo;
    }
}
