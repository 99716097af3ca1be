/*
 * Shows the inherited web page. Once the base onCreate has run, it sets FLAG_FULLSCREEN on the
 * host activity's window, so the flag covers that whole activity.
 */
package cn.m4399.operate.component;

import android.os.Bundle;
import android.view.WindowManager;

import cn.m4399.operate.support.app.HtmlFragment;

/**
 * The web page over the whole screen: the status bar is hidden while it shows.
 */
public class HtmlFullScreenFragment extends HtmlFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
