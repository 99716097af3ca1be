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
        if (savedInstanceState == null) {
            Fragment fragment = Fragment.instantiate(this,
                    getIntent().getStringExtra(HtmlFragment.EXTRA_FRAGMENT), getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
