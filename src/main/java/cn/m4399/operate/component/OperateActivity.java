/*
 * Hosts one fragment, chosen by class name from the intent, in android.R.id.content.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import cn.m4399.operate.support.app.HtmlFragment;

/**
 * The library's host activity: shows the fragment its intent names, with the intent's extras as
 * the fragment's arguments.
 */
public class OperateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String name = getIntent().getStringExtra(HtmlFragment.EXTRA_FRAGMENT);
        // A page opened by id alone (PageRouter) names no fragment and shows none.
        if (savedInstanceState == null && name != null) {
            // The fragment is added only on first creation, because after recreation the fragment
            // manager restores it, and adding it again would stack a duplicate. All the extras
            // become the arguments, including the fragment name.
            Fragment fragment = Fragment.instantiate(this, name, getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
