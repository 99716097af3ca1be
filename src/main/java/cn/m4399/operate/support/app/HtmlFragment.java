/*
 * Builder collects the fragment class, title and url as intent extras and starts a host activity.
 * A host such as OperateActivity passes those extras on as fragment arguments. onCreateView reads
 * them to title the activity and load the page.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A page that shows the web page at its "url" argument, with its "title" argument as the
 * activity's title. Started in a host activity through builder().
 */
public class HtmlFragment extends Fragment {
    /** Intent extra naming the fragment class the host activity shows. */
    public static final String EXTRA_FRAGMENT = "fragment";
    /**
     * The same keys name both the intent extras and the fragment arguments.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_URL = "url";

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getArguments().getString(EXTRA_TITLE));
        // A new WebView is made each time the view is created; nothing keeps the page across a
        // view recreation.
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in the page itself rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(EXTRA_URL));
        return webView;
    }

    public static class Builder {
        /**
         * One intent gathers every extra, so reusing the builder reuses and extends that same
         * intent.
         */
        private final Intent intent = new Intent();

        public Builder fragment(Class<? extends HtmlFragment> fragment) {
            // The class is stored by name because Fragment.instantiate creates it by name, which
            // needs a public no-argument constructor.
            intent.putExtra(EXTRA_FRAGMENT, fragment.getName());
            return this;
        }

        public Builder title(String title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public Builder url(String url) {
            intent.putExtra(EXTRA_URL, url);
            return this;
        }

        /** Starts the host activity, which shows the fragment with these extras as its arguments. */
        public void start(Activity activity, Class<? extends Activity> host) {
            activity.startActivity(intent.setClass(activity, host));
        }
    }
}
