/*
 * Runs the upgrade check, then on the main thread either opens the upgrade dialog or toasts the
 * message it got.
 */
package cn.m4399.operate.main.upgrade;

import android.content.DialogInterface;

import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;

/**
 * The upgrade start: checks for an upgrade and shows the dialog that suits it. The check url is
 * the system property UpgradeManager.CHECK_URL_PROPERTY.
 */
public final class Upgrade {

  private Upgrade() {
  }

  /** The operate library must have been started: it gives the activity that owns the dialog. */
  public static void checkAndShow(final DialogInterface.OnDismissListener onDismissListener) {
    UpgradeManager.check(
        new UpgradeProgress<UpgradeInfo>() {
          @Override
          public void onFinished(int code, String msg, UpgradeInfo data) {
            // The cast holds because check builds an UpgradeData for code 200. The dismiss
            // listener reaches only the dialog, so it is never called when no upgrade is found.
            if (code == UpgradeManager.CODE_UPGRADE) {
              UpgradeDialogs.show((UpgradeData) data, onDismissListener);
            } else {
              ToastUtils.show(msg);
            }
          }
        });
  }
}
