package com.cynetro.game.mcdlx;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int loading = 0x7f08037a;
  }

  public static final class id {
    private id() {}

    public static int agree = 0x7f0a0053;

    public static int avatarCv = 0x7f0a006b;

    public static int avatarIv = 0x7f0a006c;

    public static int back = 0x7f0a006e;

    public static int bgIv = 0x7f0a007a;

    public static int btns = 0x7f0a0094;

    public static int contentBgIv = 0x7f0a013e;

    public static int fl_container = 0x7f0a02ad;

    public static int image = 0x7f0a02ef;

    public static int inviteCodeTv = 0x7f0a02fe;

    public static int nicknameTv = 0x7f0a07d1;

    public static int qrcodeBgIv = 0x7f0a0842;

    public static int qrcodeIv = 0x7f0a0843;

    public static int refuse = 0x7f0a0905;

    public static int save = 0x7f0a0920;

    public static int subtitleIv = 0x7f0a09c3;

    public static int title = 0x7f0a09fb;

    public static int titleIv = 0x7f0a09fd;

    public static int webView = 0x7f0a0af4;
  }

  public static final class layout {
    private layout() {}

    public static int layout_djx_nov_activity = 0x7f0d0170;

    public static int layout_qrcode_dialog = 0x7f0d0171;

    public static int layout_qrcode_fullscreen_dialog = 0x7f0d0172;

    public static int layout_webview_activity = 0x7f0d0175;

    public static int layout_webview_dialog = 0x7f0d0176;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0f0004;

    public static int ic_qrcode_fullscreen_1 = 0x7f0f0007;

    public static int ic_qrcode_fullscreen_2 = 0x7f0f0008;

    public static int ic_qrcode_fullscreen_3 = 0x7f0f0009;

    public static int ic_qrcode_fullscreen_4 = 0x7f0f000a;

    public static int ic_qrcode_fullscreen_5 = 0x7f0f000b;

    public static int ic_qrcode_fullscreen_6 = 0x7f0f000c;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f12001d;

    public static int app_privacy = 0x7f12001e;

    public static int hykb_gameid = 0x7f120151;

    public static int m4399_gameid = 0x7f1201bd;

    public static int openinstall_key = 0x7f120412;

    public static int oppo_game_app_key = 0x7f120413;

    public static int oppo_game_app_secret = 0x7f120414;

    public static int oppo_game_debug_mode = 0x7f120415;

    public static int oppo_game_is_offline = 0x7f120416;

    public static int taptap_gameid = 0x7f120456;

    public static int taptap_gametoken = 0x7f120457;

    public static int tencentscheme = 0x7f120458;

    public static int ysdk_first = 0x7f120558;
  }

  public static final class xml {
    private xml() {}

    public static int anythink_bk_gdt_file_path = 0x7f150000;

    public static int anythink_bk_sigmob_file_path = 0x7f150001;

    public static int anythink_bk_tt_file_path = 0x7f150002;

    public static int file_paths = 0x7f150005;

    public static int network_security_config = 0x7f15000d;
  }
}
