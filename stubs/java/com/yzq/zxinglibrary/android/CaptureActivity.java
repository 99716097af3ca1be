// Stand-in for the QR scanner library's scan screen (com.yzq.zxinglibrary.android.CaptureActivity):
// a plain Activity. The camera is a device, so it returns no scan on its own.
package com.yzq.zxinglibrary.android;

import android.app.Activity;

public class CaptureActivity extends Activity {
}
