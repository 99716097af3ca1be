// Stand-in for androidx.fragment's FragmentActivity (the library is not served here): a plain
// framework Activity.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}
