/*
 * Reads the upgrade's type, urls, patch size and game box flags from the check answer. The opt
 * getters give 0, false or an empty string for missing keys rather than throwing. The type picks
 * native, external or redirect handling. The apk url names the local file that a download writes
 * and an install reads.
 */
package cn.m4399.operate.main.upgrade;

import android.text.TextUtils;

import cn.m4399.operate.Env;
import cn.m4399.operate.OpeFileProvider;
import cn.m4399.operate.UpgradeInfo;

import org.json.JSONObject;

import java.io.File;

/**
 * The upgrade a check found, with how it is carried out, read from the "result" object of the
 * check server's answer.
 */
public class UpgradeData extends UpgradeInfo {
  static final int TYPE_NATIVE = 1;
  static final int TYPE_EXTERNAL = 2;
  static final int TYPE_REDIRECT = 3;

  private final int type;
  private final String apkUrl;
  private final String patchUrl;
  private final long patchSizeByte;
  private final boolean gameBoxUpgrade;
  private final boolean gameBoxButtonVisibility;
  private final String wapUrl;

  UpgradeData(JSONObject json) {
    super(json);
    // A missing or unrecognised type makes all three is...Upgrade() checks return false.
    type = json.optInt("type");
    apkUrl = json.optString("apk_url");
    patchUrl = json.optString("patch_url");
    patchSizeByte = json.optLong("patch_size");
    gameBoxUpgrade = json.optBoolean("game_box_upgrade");
    gameBoxButtonVisibility = json.optBoolean("game_box_button");
    wapUrl = json.optString("wap_url");
  }

  /** Downloaded and installed by the game itself. */
  public boolean isNativeUpgrade() {
    return type == TYPE_NATIVE;
  }

  /** Carried out outside the game: by the game box, or by the web page at wapUrl when there is one. */
  public boolean isExternalUpgrade() {
    return type == TYPE_EXTERNAL;
  }

  /** Handed over to the game box. */
  public boolean isRedirectUpgrade() {
    return type == TYPE_REDIRECT;
  }

  public String apkUrl() {
    return apkUrl;
  }

  public String patchUrl() {
    return patchUrl;
  }

  public long patchSizeByte() {
    return patchSizeByte;
  }

  public boolean hasPatch() {
    // Both a url and a positive size are needed. For example, a patch_url with patch_size 0 gives
    // false.
    return !TextUtils.isEmpty(patchUrl) && patchSizeByte > 0;
  }

  /** The bytes a download fetches: the whole apk, as the download takes apkUrl. */
  public long upgradeSize() {
    return apkSizeByte();
  }

  /** The server offers the upgrade through the game box as well. */
  public boolean gameBoxUpgrade() {
    return gameBoxUpgrade;
  }

  public boolean gameBoxButtonVisibility() {
    return gameBoxButtonVisibility;
  }

  public String wapUrl() {
    return wapUrl;
  }

  /** True when the apk has already been downloaded in full. */
  public boolean havePreparedFile() {
    File file = apkFile();
    // An unknown size (0) never counts as prepared, so such an apk is fetched again on every
    // download. The length must match exactly, so a partial file does not count.
    return apkSizeByte() > 0 && file.isFile() && file.length() == apkSizeByte();
  }

  /** Where the download puts the apk: under the app's files dir, named after its url. */
  File apkFile() {
    // The same url always maps to the same file name, so a later download or install finds the
    // file an earlier run wrote.
    return new File(OpeFileProvider.dir(Env.appContext()), Integer.toHexString(apkUrl.hashCode()) + ".apk");
  }
}
