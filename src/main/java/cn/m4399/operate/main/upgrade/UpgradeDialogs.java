/*
 * Chooses and shows the dialog that matches an upgrade's kind: native, external or redirect.
 * Anything else gets a confirm dialog with an unknown-error title. The caller's dismiss listener
 * is attached to every choice. RedirectUpgradeDialog shows the message, date, APK size and a
 * button that opens the game box in upgrade mode. ExternalUpgradeDialog reuses all of that and
 * changes only the button, which opens the WAP page in a full-screen HTML view when a URL exists.
 * Both refuse cancellation for a compulsory upgrade and exit the app on a quick second back press.
 */
package cn.m4399.operate.main.upgrade;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.AppExit;
import cn.m4399.operate.EventTracker;
import cn.m4399.operate.GameBoxExtras;
import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.Logger;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SpanFormatter;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UpgradeStats;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.ProviderManager;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.HtmlFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class UpgradeDialogs {

  /**
   * The kind checks run in a fixed order: native, then external, then redirect. The first one that
   * is true wins.
   */
  static void show(UpgradeData upgradeInfo, DialogInterface.OnDismissListener onDismissListener) {
    Logger.debug(
        "[Upgrade] %s, %s, %s, %s, %s",
        upgradeInfo.apkUrl(),
        upgradeInfo.patchUrl(),
        upgradeInfo.gameBoxUpgrade(),
        upgradeInfo.gameBoxButtonVisibility(),
        upgradeInfo.wapUrl());

    // The dialog is owned by the activity ProviderManager reports as current, not by one passed
    // in.
    Activity owner = ProviderManager.instance().currentActivity();

    Dialog dialog;
    if (upgradeInfo.isNativeUpgrade()) {
      dialog = new NativeUpgradeDialog(owner, upgradeInfo);
    } else if (upgradeInfo.isExternalUpgrade()) {
      dialog = new ExternalUpgradeDialog(owner, upgradeInfo);
    } else if (upgradeInfo.isRedirectUpgrade()) {
      dialog = new RedirectUpgradeDialog(owner, upgradeInfo);
    } else {
      dialog = createUnknownErrorDialog(owner);
    }

    // The listener is attached in every branch, including the error dialog, so the caller is
    // always told when the dialog closes.
    dialog.setOnDismissListener(onDismissListener);
    dialog.show();
  }

  /**
   * Its only button dismisses the dialog and does nothing else.
   */
  private static Dialog createUnknownErrorDialog(Activity owner) {
    return new ConfirmDialog(
        owner,
        new AbsDialog.Options()
            .title(ResUtils.string("m4399_ope_upd_check_error_unknown"))
            .positive(
                ResUtils.string("m4399_action_confirm"),
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                  }
                }));
  }

  static class RedirectUpgradeDialog extends AbsDialog {
    private static final long EXIT_INTERVAL_MS = 2000;
    UpgradeData upgradeInfo;
    private long lastBackPressTime = 0;

    public RedirectUpgradeDialog(Activity owner, UpgradeData upgradeInfo) {
      super(
          owner,
          new Options()
              .layout(ResUtils.layout("m4399_ope_upgrade_dialog_redirect"))
              .width(ResUtils.dimen("m4399_dialog_width_medium"))
              .cancelable(!upgradeInfo.isCompel()));
      this.upgradeInfo = upgradeInfo;
      setOwnerActivity(owner);
    }

    @Override
    protected void initView() {
      // Cancelable is set again here, repeating the constructor option, and touching outside is
      // disabled.
      setCancelable(!upgradeInfo.isCompel());
      setCanceledOnTouchOutside(false);

      // Title
      setTitle(ResUtils.formatString(ResUtils.string(""), upgradeInfo.apkVersionName()));
      // At least for the positive button
      inflateStub(ResUtils.id("m4399_id_stub_positive_container"));

      if (!upgradeInfo.isCompel()) {
        inflateStub(ResUtils.id("m4399_id_stub_negative_container"));
        inflateStub(ResUtils.id("m4399_id_stub_vertical_divider"));

        TextView btn = (TextView) findViewById(ResUtils.id("m4399_id_tv_negative"));
        btn.setText(ResUtils.string("m4399_ope_upd_action_next_time"));
        btn.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                dismiss();
              }
            });
      } else {
        TextView btn = (TextView) findViewById(ResUtils.id("m4399_id_tv_positive"));
        btn.setBackgroundResource(ResUtils.drawable("m4399_ope_support_dialog_btn_single_bg"));
      }

      // Called after the stubs are inflated because it needs the positive button they provide.
      // ExternalUpgradeDialog's override takes effect here.
      bindExternalButton();
    }

    @Override
    protected void bindData() {
      bindUpgradeMessage();

      String sizeText =
          String.format(
              Locale.getDefault(), "", upgradeInfo.apkSizeByte() / ((float) (1024 * 1024)));
      TextView tv = (TextView) findViewById(ResUtils.id(""));
      tv.setVisibility(View.VISIBLE);
      tv.setText(
          SpanFormatter.format(
              ResUtils.string(""),
              new Pair[] {
                new Pair(
                    sizeText,
                    new CharacterStyle[] {
                      new ForegroundColorSpan(ResUtils.getColor(ResUtils.color("m4399_ope_color_primary")))
                    })
              }));
    }

    /**
     * Uses the same message and date handling as the native dialog: CR-LF pairs are stripped and
     * dateline is read as epoch milliseconds.
     */
    protected void bindUpgradeMessage() {
      TextView msg = (TextView) findViewById(ResUtils.id(""));
      msg.setText(Html.fromHtml(upgradeInfo.upgradeMsg().replaceAll("\r\n", "")));

      TextView dateline = (TextView) findViewById(ResUtils.id(""));
      String date =
          new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(upgradeInfo.dateline()));
      dateline.setText(ResUtils.formatString(ResUtils.string(""), date));
    }

    /**
     * Overridable hook that sets up the positive button. This version always launches the game
     * box, recording stat 0 and event 66.
     */
    protected void bindExternalButton() {
      TextView btn = (TextView) findViewById(ResUtils.id("m4399_id_tv_positive"));
      btn.setText(ResUtils.string("m4399_ope_upd_check_external_update"));

      btn.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              UpgradeStats.record(0);
              EventTracker.track(66);

              new GameBoxLauncher()
                  .forUpgrade()
                  .extras(new GameBoxExtras().trace(ResUtils.getString(ResUtils.string("m4399_ope_upd_check_external_update_trace"))))
                  .launch(getOwnerActivity());
            }
          });
    }

    @Override
    public void onBackPressed() {
      // Same double-press rule as the native dialog. A second back press within 2000 ms exits
      // through the current activity, and otherwise a toast is shown and the time is stored.
      if (upgradeInfo.isCompel()) {
        long current = System.currentTimeMillis();
        if (current - lastBackPressTime < EXIT_INTERVAL_MS) {
          dismiss();
          AppExit.exit(ProviderManager.instance().currentActivity());
        } else {
          ToastUtils.show(ResUtils.string(""));
          lastBackPressTime = current;
        }
      } else {
        super.onBackPressed();
      }
    }
  }

  /**
   * Changes only the positive button. Layout, texts, cancellation and back handling come from
   * RedirectUpgradeDialog.
   */
  static class ExternalUpgradeDialog extends RedirectUpgradeDialog {

    public ExternalUpgradeDialog(Activity owner, UpgradeData upgradeInfo) {
      super(owner, upgradeInfo);
    }

    @Override
    protected void bindExternalButton() {
      TextView btn = (TextView) findViewById(ResUtils.id("m4399_id_tv_positive"));
      btn.setText(ResUtils.string("m4399_ope_upd_check_external_update"));

      btn.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // A null or empty wapUrl falls back to the game box with stat 2 and event 66.
              // Otherwise the WAP URL opens in a full-screen HTML page with event 67.
              if (TextUtils.isEmpty(upgradeInfo.wapUrl())) {
                UpgradeStats.record(2);
                EventTracker.track(66);

                new GameBoxLauncher()
                    .forUpgrade()
                    .extras(new GameBoxExtras().trace(ResUtils.getString(ResUtils.string("m4399_ope_upd_check_external_update_trace"))))
                    .launch(getOwnerActivity());
              } else {
                UpgradeStats.recordWap();
                EventTracker.track(67);

                HtmlFragment.builder()
                    .fragment(HtmlFullScreenFragment.class)
                    .title(
                        ResUtils.formatString(
                            ResUtils.string(""),
                            upgradeInfo.apkVersionName()))
                    .url(upgradeInfo.wapUrl())
                    .start(getOwnerActivity(), OperateActivity.class);
              }
            }
          });
    }
  }
}
