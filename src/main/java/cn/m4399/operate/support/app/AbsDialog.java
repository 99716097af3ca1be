/*
 * Builds a dialog in a fixed order. The constructor applies the theme and cancelable. onCreate
 * then sets the layout, width and title, inflates only the buttons that have listeners, and last
 * calls initView and bindData. The view helpers skip ids the layout lacks instead of failing.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import cn.m4399.operate.ResUtils;

/**
 * A dialog built from Options: theme, content layout, width, title, cancelable, and a positive
 * and/or negative button inflated from the layout's button stubs. Subclasses find their views in
 * initView() and fill them in bindData(), both called from onCreate.
 */
public abstract class AbsDialog extends Dialog {
    private final Options options;

    public AbsDialog(Activity owner, Options options) {
        // The theme must be given here, because Dialog takes it only at construction.
        super(owner, options.theme);
        this.options = options;
        setCancelable(options.cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(options.layout);
        // A positive width is a dimen id turned into pixels. A negative one, such as MATCH_PARENT
        // (-1), goes straight to setLayout. The window's height is kept either way.
        if (options.width > 0) {
            getWindow().setLayout(getContext().getResources().getDimensionPixelSize(options.width),
                    getWindow().getAttributes().height);
        } else if (options.width < 0) {
            getWindow().setLayout(options.width, getWindow().getAttributes().height);
        }
        if (options.title != 0) {
            setTitle(options.title);
        }
        // A button appears only when it has a listener; otherwise its stub stays uninflated.
        if (options.negativeListener != null) {
            bindButton("m4399_id_stub_negative_container", "m4399_id_tv_negative",
                    options.negativeText, options.negativeListener, BUTTON_NEGATIVE);
        }
        if (options.positiveListener != null) {
            bindButton("m4399_id_stub_positive_container", "m4399_id_tv_positive",
                    options.positiveText, options.positiveListener, BUTTON_POSITIVE);
        }
        // The divider between the buttons is needed only when both are shown.
        if (options.negativeListener != null && options.positiveListener != null) {
            inflateStub(ResUtils.id("m4399_id_stub_vertical_divider"));
        }
        // Runs last, so subclasses find the layout and buttons already inflated.
        initView();
        bindData();
    }

    protected abstract void initView();

    protected abstract void bindData();

    /** Inflates the ViewStub with this id; does nothing when there is none (or it is inflated). */
    protected void inflateStub(int id) {
        View stub = findViewById(id);
        // After inflation the stub leaves the hierarchy, so a second call finds no ViewStub and
        // does nothing.
        if (stub instanceof ViewStub) {
            ((ViewStub) stub).inflate();
        }
    }

    protected void setViewVisible(int id, boolean visible) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    protected void setViewText(int id, int textRes) {
        // The view with this id must be a TextView, or the cast throws ClassCastException.
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(textRes);
        }
    }

    protected void setViewText(int id, CharSequence text) {
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * The listener gets this dialog, and BUTTON_POSITIVE or BUTTON_NEGATIVE as which. Nothing here
     * dismisses the dialog, so listeners must do that themselves.
     */
    private void bindButton(String stub, String button, int text, final DialogInterface.OnClickListener listener,
                            final int which) {
        inflateStub(ResUtils.id(stub));
        // The text view lives in the stub's layout, so it is looked up only after the stub is
        // inflated.
        setViewText(ResUtils.id(button), text);
        View view = findViewById(ResUtils.id(button));
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(AbsDialog.this, which);
                }
            });
        }
    }

    /**
     * Every field defaults to 0 except cancelable, which starts true. Each setter returns this for
     * chaining.
     */
    public static class Options {
        int theme;
        int layout;
        int width;
        int title;
        boolean cancelable = true;
        int positiveText;
        DialogInterface.OnClickListener positiveListener;
        int negativeText;
        DialogInterface.OnClickListener negativeListener;

        /** A dimen id, or a negative LayoutParams value such as MATCH_PARENT; 0 keeps the theme's width. */
        public Options width(int width) {
            this.width = width;
            return this;
        }

        public Options theme(int styleId) {
            this.theme = styleId;
            return this;
        }

        public Options layout(int layoutId) {
            this.layout = layoutId;
            return this;
        }

        public Options title(int stringId) {
            this.title = stringId;
            return this;
        }

        public Options positive(int stringId, DialogInterface.OnClickListener listener) {
            this.positiveText = stringId;
            this.positiveListener = listener;
            return this;
        }

        public Options negative(int stringId, DialogInterface.OnClickListener listener) {
            this.negativeText = stringId;
            this.negativeListener = listener;
            return this;
        }

        public Options cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
    }
}
