/*
 * Walks a native app upgrade through three steps: check, download and install. Each step is an
 * UpgradeStep passed to runStep, which rewrites the title, the size text and the single positive
 * button. bindData always starts with CheckUpgradeStep. Its check result replaces upgradeInfo and
 * picks InstallStep when a prepared file exists, otherwise DownloadStep. DownloadStep's button
 * calls UpgradeManager.download with upgradeCallback, which feeds a ProgressTracker and then runs
 * an auto-starting InstallStep. Download and install failures share one RetryCounter. For a
 * compulsory upgrade the dialog cannot be cancelled, and pressing back twice quickly exits the
 * app.
 */
package cn.m4399.operate.main.upgrade;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m4399.operate.AppExit;
import cn.m4399.operate.EventTracker;
import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.LoadingAnimation;
import cn.m4399.operate.Logger;
import cn.m4399.operate.NetworkUtils;
import cn.m4399.operate.ResUtils;
import cn.m4399.operate.SpanFormatter;
import cn.m4399.operate.ToastUtils;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.UpgradeStats;
import cn.m4399.operate.provider.ProviderManager;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class NativeUpgradeDialog extends AbsDialog {
  /**
   * Window for the compulsory back press: a second press within this many milliseconds of the
   * first exits the app.
   */
  private static final long BACK_INTERVAL_MS = 2000;
  // Set once an install step has been created; the size text is then refreshed on window focus.
  private boolean installStarted;
  /**
   * One counter serves both the download and the install failure paths, so the limit of five
   * covers their retries together, not each separately.
   */
  private final RetryCounter retryCounter = new RetryCounter();
  /**
   * Positive-button handler of the download step. On a mobile network it first shows a
   * confirmation: cancel only closes the prompt and continue starts the download. On any other
   * network the download starts at once.
   */
  private final View.OnClickListener downloadClickListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (NetworkUtils.isMobileNetwork()) {
            new ConfirmDialog(
                    getOwnerActivity(),
                    new Options()
                        .title(ResUtils.string("m4399_ope_warning"))
                        .negative(
                            ResUtils.string("m4399_action_cancel"),
                            new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                              }
                            })
                        .positive(
                            ResUtils.string("m4399_action_goon"),
                            new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startUpgrade();
                              }
                            }),
                    ResUtils.string(""))
                .show();
          } else {
            startUpgrade();
          }
        }
      };
  private final UpgradeProgress<Void> upgradeCallback =
      new UpgradeProgress<Void>() {
        // Created lazily on the first progress report, so its start bytes and total come from that
        // report. It is never reset, so a retried download keeps reporting into the same tracker
        // and the same total.
        private ProgressTracker tracker;

        @Override
        public void onFinished(int code, String msg, Void data) {
          // CODE_PREPARED is treated like CODE_OK: both go straight to an install step that starts
          // by itself.
          if (code != UpgradeManager.CODE_OK && code != UpgradeManager.CODE_PREPARED) {
            setProgressVisible(false);
            ToastUtils.show(msg);
            // Once five retries have been granted, the button stays visible but only toasts that
            // retries are exhausted.
            if (retryCounter.canRetry()) {
              retryCounter.increase();
              setActionButton(ResUtils.string("m4399_action_retry"), downloadClickListener);
            } else {
              setActionButton(
                  ResUtils.string("m4399_action_retry"),
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      ToastUtils.show(ResUtils.string("m4399_ope_upd_retry_exceed"));
                    }
                  });
            }
          } else {
            // autoStart is true, so the install is launched one second later without a click.
            runStep(new InstallStep(true));
          }
        }

        @Override
        public void onProgress(long... data) {
          // data[0] is the bytes downloaded so far and data[1] the total. For example, a first
          // report of (0, 10485760) creates a tracker for 10 MB starting at zero.
          if (tracker == null) {
            tracker = new ProgressTracker(data[0], data[1]);
            tracker.start();
          }

          tracker.setCurrent(data[0]);
        }

        @Override
        public void onStart() {
          setViewVisible(ResUtils.id(""), false);
        }
      };
  /**
   * Target of the install retry button. It is used both after a failed install and when progress
   * reports state 5.
   */
  private final View.OnClickListener installRetryListener =
      new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          UpgradeManager.install(upgradeInfo, installCallback);
        }
      };
  private final UpgradeProgress<Void> installCallback =
      new UpgradeProgress<Void>() {
        @Override
        public void onFinished(int code, String msg, Void data) {
          // On a failed install a toast is shown. If retries remain, one is consumed and the
          // button returns; otherwise the views are left unchanged.
          if (code != UpgradeManager.CODE_OK) {
            ToastUtils.show(msg);

            if (retryCounter.canRetry()) {
              retryCounter.increase();
              setProgressVisible(false);
              setActionButton(ResUtils.string(""), installRetryListener);
            }
          }
        }

        @Override
        public void onProgress(long... data) {
          long current = data[0];
          // data[0] carries a state value. Only 4 and 5 change the views and any other value is
          // ignored. State 5 brings the install button back without consuming a retry.
          if (current == 4) {
            setViewText(ResUtils.id(""), ResUtils.string(""));
          } else if (current == 5) {
            setProgressVisible(false);
            setViewText(ResUtils.id(""), "");
            setActionButton(ResUtils.string(""), installRetryListener);
          }
        }

        @Override
        public void onStart() {
          setViewText(
              ResUtils.id(""),
              ResUtils.string("m4399_ope_upd_install_state_preparing"));
        }
      };
  /**
   * Not final, because checkUpgrade replaces it with the server's result and all later steps read
   * the replacement.
   */
  private UpgradeData upgradeInfo;
  /**
   * Time of the last back press that only showed the warning. Stays 0 until the first press.
   */
  private long lastBackPressTime = 0;

  public NativeUpgradeDialog(Activity owner, UpgradeData upgradeInfo) {
    // Cancelable is false for a compulsory upgrade, so the dialog itself refuses cancellation and
    // onBackPressed decides what happens.
    super(
        owner,
        new Options()
            .cancelable(!upgradeInfo.isCompel())
            .width(ResUtils.dimen("m4399_dialog_width_medium"))
            .layout(ResUtils.layout("m4399_ope_upgrade_dialog_native")));
    setOwnerActivity(owner);
    this.upgradeInfo = upgradeInfo;
  }

  private void startUpgrade() {
    // Same event id as the game-box button in bindData.
    EventTracker.track(68);

    // setProgressVisible(true) hides the positive button while the spinner shows, so it cannot be
    // clicked twice during the download.
    UpgradeManager.download(upgradeInfo, upgradeCallback);
    setViewVisible(ResUtils.id("m4399_ope_upd_ll_container_progress"), true);
    setProgressVisible(true);
  }

  @Override
  protected void bindData() {
    View boxUpgrade = findViewById(ResUtils.id("m4399_ope_id_ll_box_upgrade"));
    // The game-box button appears only when upgradeInfo asks for it. It records a stat and
    // launches the game box in upgrade mode.
    boxUpgrade.setVisibility(upgradeInfo.gameBoxButtonVisibility() ? View.VISIBLE : View.GONE);
    boxUpgrade.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            UpgradeStats.record(1);
            EventTracker.track(68);

            new GameBoxLauncher()
                .trace(ResUtils.string("m4399_ope_upd_check_external_update_trace"))
                .forUpgrade()
                .launch(getOwnerActivity());
          }
        });
    TextView msg = (TextView) findViewById(ResUtils.id(""));
    // CR-LF pairs are removed before HTML parsing, so visible line breaks must come from HTML tags
    // in the message.
    msg.setText(Html.fromHtml(upgradeInfo.upgradeMsg().replaceAll("\r\n", "")));

    TextView tvDate = (TextView) findViewById(ResUtils.id(""));
    // dateline is read as milliseconds since the epoch and formatted as year-month-day in the
    // default locale and time zone.
    String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(upgradeInfo.dateline()));
    tvDate.setText(ResUtils.formatString(ResUtils.string(""), date));

    // Every dialog opens at the check step, whatever data the constructor received.
    runStep(new CheckUpgradeStep());
  }

  @Override
  public void onBackPressed() {
    if (upgradeInfo.isCompel()) {
      long current = System.currentTimeMillis();
      // Example: a press at time t only toasts. A second press at t+1500 exits, while a second
      // press at t+2500 toasts again and restarts the window from t+2500.
      if (current - lastBackPressTime < BACK_INTERVAL_MS) {
        dismiss();
        // Exit uses the current activity from ProviderManager, not this dialog's owner.
        AppExit.exit(ProviderManager.instance().currentActivity());
      } else {
        ToastUtils.show(ResUtils.string(""));
        lastBackPressTime = current;
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    ImageView ivProgress = (ImageView)
        findViewById(ResUtils.id(""));
    // The spinner animation is restarted on each focus change while the spinner is visible.
    if (ivProgress != null && ivProgress.getVisibility() == View.VISIBLE) {
      LoadingAnimation.start(ivProgress);
    }

    if (installStarted) {
      int color = ResUtils.getColor(ResUtils.color("m4399_ope_color_primary"));
      setViewText(
          ResUtils.id(""),
          SpanFormatter.format(
              ResUtils.string("m4399_ope_upd_fmt_apk_size_downloaded"),
              new Pair[] {
                new Pair(formatText(""), new CharacterStyle[] {new ForegroundColorSpan(color)}),
                new Pair(
                    ResUtils.getString(ResUtils.string("")),
                    new CharacterStyle[] {new ForegroundColorSpan(color)})
              }));
    }
  }

  @Override
  protected void initView() {
    // Touching outside never closes the dialog. Only the buttons, or back when not compulsory, can
    // close it.
    setCanceledOnTouchOutside(false);

    // At least for the positive button.
    inflateStub(ResUtils.id("m4399_id_stub_positive_container"));

    // A non-compulsory upgrade gets a "next time" button that simply dismisses. A compulsory one
    // keeps only the positive button, restyled with the single-button background.
    if (!upgradeInfo.isCompel()) {
      inflateStub(ResUtils.id("m4399_id_stub_negative_container"));
      inflateStub(ResUtils.id("m4399_id_stub_vertical_divider"));

      ((TextView) findViewById(ResUtils.id("m4399_id_tv_negative"))).setText(
          ResUtils.string("m4399_ope_upd_action_next_time"));
      findViewById(ResUtils.id("m4399_id_tv_negative"))
          .setOnClickListener(
              new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  dismiss();
                }
              });
    } else {
      findViewById(ResUtils.id("m4399_id_tv_positive"))
          .setBackgroundResource(ResUtils.drawable("m4399_ope_support_dialog_btn_single_bg"));
    }
  }

  /**
   * Switches between the positive button and the spinner. active hides the button and starts the
   * animation. Inactive shows the button and clears the spinner drawable.
   */
  private void setProgressVisible(boolean active) {
    setViewVisible(ResUtils.id("m4399_id_tv_positive"), !active);
    ImageView ivProgress = (ImageView)
        findViewById(ResUtils.id(""));
    if (active) {
      LoadingAnimation.start(ivProgress);
      setViewVisible(ResUtils.id(""), true);
    } else {
      setViewVisible(ResUtils.id(""), false);
      ivProgress.setImageDrawable(null);
    }
  }

  /**
   * Re-enables the button every time, because each step reuses the same positive button with new
   * text and a new listener.
   */
  private void setActionButton(int text, View.OnClickListener listener) {
    TextView btn = (TextView) findViewById(ResUtils.id("m4399_id_tv_positive"));
    btn.setEnabled(true);
    btn.setText(text);
    btn.setOnClickListener(listener);
  }

  private void runStep(UpgradeStep step) {
    // Steps run synchronously on the calling thread, so callbacks that call runStep update the
    // views directly.
    step.execute();
  }

  /**
   * Format text from the specified format string and data.
   *
   * @param format the format string
   * @param data   data of this format
   * @return formated string.
   */
  private String formatText(String format, Object... data) {
    // Uses the default locale, so decimal separators in sizes and speeds follow the device.
    return String.format(Locale.getDefault(), format, data);
  }

  private interface UpgradeStep {
    void execute();
  }

  /**
   * Counts granted retries, capped at five.
   */
  private static class RetryCounter {
    private static final int MAX_RETRY = 5;
    private int count;

    public boolean canRetry() {
      // True while count is 0 to 4. After the fifth increase it stays false for the dialog's life.
      return count < MAX_RETRY;
    }

    public void increase() {
      count++;
    }
  }

  private class CheckUpgradeStep implements UpgradeStep {

    @Override
    public void execute() {
      setViewVisible(ResUtils.id(""), true);
      setViewText(
          ResUtils.id(""),
          "");

      // Progress
      setViewVisible(ResUtils.id("m4399_ope_upd_ll_container_progress"), false);

      setTitle(ResUtils.formatString(ResUtils.string(""), upgradeInfo.apkVersionName()));
      setActionButton(
          ResUtils.string(""),
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              checkUpgrade();
            }
          });
    }

    /**
     * Asks UpgradeManager for fresh upgrade data. onStart shows the spinner, and onFinished picks
     * the next step or restores the button.
     */
    private void checkUpgrade() {
      UpgradeManager.check(
          new UpgradeProgress<UpgradeInfo>() {
            @Override
            public void onFinished(int code, String msg, UpgradeInfo data) {
              // These two codes are only logged, and no view is changed for them.
              if (code == 10501 || code == 610) {
                Logger.warn(msg);
              } else if (code == UpgradeManager.CODE_UPGRADE) {
                // The result is cast to UpgradeData and replaces the field. A prepared file skips
                // the download and goes to a manual install.
                upgradeInfo = (UpgradeData) data;
                runStep(upgradeInfo.havePreparedFile() ? new InstallStep(false) : new DownloadStep());
              } else {
                ToastUtils.show(msg);
                // Other failures only relabel the button as retry. Its listener still calls
                // checkUpgrade, so clicking checks again.
                setViewText(ResUtils.id("m4399_id_tv_positive"),
                    ResUtils.string("m4399_action_retry"));
                setProgressVisible(false);
              }
            }

            @Override
            public void onStart() {
              setProgressVisible(true);
              setViewText(
                  ResUtils.id(""),
                  ResUtils.string(""));
            }
          });
    }
  }

  private class DownloadStep implements UpgradeStep {

    /**
     * Sizes are bytes divided by 1048576. For example, 15728640 bytes gives 15.0. With a patch,
     * both sizes are shown and the full size gets a strikethrough next to the patch size.
     */
    private CharSequence buildSizeText() {
      String size =
          formatText("", upgradeInfo.apkSizeByte() / (float) (1024 * 1024));
      int color = ResUtils.getColor(ResUtils.color("m4399_ope_color_primary"));
      if (upgradeInfo.hasPatch()) {
        String patchSize =
            formatText("", upgradeInfo.patchSizeByte() / (float) (1024 * 1024));
        return SpanFormatter.format(
            ResUtils.string(""),
            new Pair[] {
              new Pair(patchSize, new CharacterStyle[] {new ForegroundColorSpan(color)}),
              new Pair(size, new CharacterStyle[] {new ForegroundColorSpan(color), new StrikethroughSpan()})
            });
      } else {
        return SpanFormatter.format(
            ResUtils.string(""),
            new Pair[] {new Pair(size, new CharacterStyle[] {new ForegroundColorSpan(color)})});
      }
    }

    @Override
    public void execute() {
      setTitle(ResUtils.formatString(ResUtils.string(""),upgradeInfo.apkVersionName()));
      setViewVisible(ResUtils.id(""), true);
      setViewVisible(ResUtils.id("m4399_ope_upd_ll_container_progress"),false);

      ((TextView) findViewById(ResUtils.id(""))).setText(buildSizeText());
      setProgressVisible(false);
      // The download button goes through the mobile-network confirmation in downloadClickListener.
      setActionButton(ResUtils.string("m4399_ope_upd_action_download"), downloadClickListener);
    }
  }

  private class InstallStep implements UpgradeStep {
    /**
     * True after a finished download, so the install starts without a click. False when the check
     * found an already prepared file.
     */
    private final boolean autoStart;

    public InstallStep(boolean autoStart) {
      this.autoStart = autoStart;
      // Set in the constructor, so onWindowFocusChanged rewrites the size text as soon as an
      // install step exists, even before execute runs.
      installStarted = true;
    }

    @Override
    public void execute() {
      setTitle(
          ResUtils.formatString(
              ResUtils.string("m4399_ope_upd_install_title"),
              upgradeInfo.apkVersionName()));
      setViewVisible(ResUtils.id(""), true);
      setViewVisible(ResUtils.id("m4399_ope_upd_ll_container_progress"), false);

      String size =
          formatText("", upgradeInfo.upgradeSize() / (float) (1024 * 1024));
      int color = ResUtils.getColor(ResUtils.color("m4399_ope_color_primary"));

      ((TextView) findViewById(ResUtils.id(""))).setText(
          SpanFormatter.format(
              ResUtils.string("m4399_ope_upd_fmt_apk_size_downloaded"),
              new Pair[] {
                new Pair(size, new CharacterStyle[] {new ForegroundColorSpan(color)}),
                new Pair(ResUtils.getString(ResUtils.string("")),
                    new CharacterStyle[] {new ForegroundColorSpan(color)})
              }));

      if (autoStart) {
        // Posted on the main looper with a delay of 1000 ms after the install view is filled.
        new Handler(Looper.getMainLooper()).postDelayed(
            new Runnable() {
              @Override
              public void run() {
                UpgradeManager.install(upgradeInfo, installCallback);
              }
            }, 1000);
      } else {
        // Manual start: the spinner is hidden and the button launches the install with the same
        // callback used for retries.
        setProgressVisible(false);
        setActionButton(
            ResUtils.string(""),
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                UpgradeManager.install(upgradeInfo, installCallback);
              }
            });
      }
    }
  }

  /**
   * Polls on speedText's handler every 600 ms. The download callback only stores the byte count,
   * and the runnable reads it to refresh speed, text and bar.
   */
  private class ProgressTracker {
    public static final int UPDATE_INTERVAL_MS = 600;
    private final float totalSize;
    private final TextView speedText;
    private final TextView progressText;
    private final ProgressBar progressBar;
    private long lastBytes;
    private long currentBytes;

    public ProgressTracker(long startBytes, float totalSize) {
      this.totalSize = totalSize;
      speedText = (TextView) findViewById(ResUtils.id(""));
      progressText = (TextView) findViewById(ResUtils.id(""));
      progressBar = (ProgressBar) findViewById(ResUtils.id(""));
      lastBytes = startBytes;
      currentBytes = startBytes;
    }

    private void updateViews() {
      speedText.setText(formatSpeed());
      progressText.setText(
          formatText(
              "",
              currentBytes / (float) (1024 * 1024),
              totalSize / (float) (1024 * 1024)));
      // Percentage as currentBytes / totalSize × 100, truncated. For example, 5 MB of 20 MB gives
      // 25.
      progressBar.setProgress((int) ((currentBytes / totalSize) * 100.f));
    }

    /**
     * Start updating the views periodically.
     */
    void start() {
      speedText.postDelayed(
          new Runnable() {
            @Override
            public void run() {
              updateViews();

              // lastBytes is advanced after each refresh, so the next speed covers only the bytes
              // added during one interval.
              lastBytes = currentBytes;
              // Rescheduling stops once the current bytes reach the total. Until then a refresh is
              // posted every interval.
              if (currentBytes < totalSize){
                speedText.postDelayed(this, UPDATE_INTERVAL_MS);
              }
            }
          },
          /*delay, immediately*/ 0);
    }

    /**
     * @param bytes the current downloaded bytes.
     */
    void setCurrent(long bytes) {
      currentBytes = bytes;
    }

    private String formatSpeed() {
      // Bytes gained per 600 ms are converted to KB per second. For example, a 614400-byte gain
      // gives 614400 × 1000 / 614400 = 1000 KB/s. Values of 1024 or more are divided by 1024 into
      // MB/s. The first tick runs at delay 0 with lastBytes equal to the start, so it shows 0.
      float speed = (currentBytes - lastBytes) * 1000 / (UPDATE_INTERVAL_MS * 1024.f);
      if (speed < 1024)
        return formatText("", speed);
      else
        return formatText("", speed / 1024);
    }
  }
}
