/*
 * Shows a fixed confirm layout. The constructor writes that layout into the given Options, and
 * bindData fills the message view or hides it.
 */
package cn.m4399.operate.support.app;

import android.app.Activity;

import cn.m4399.operate.ResUtils;

/**
 * A dialog with a title, an optional message and its buttons, all given by the options.
 */
public class ConfirmDialog extends AbsDialog {
    private final int messageRes;

    public ConfirmDialog(Activity owner, Options options) {
        this(owner, options, 0);
    }

    /** A messageRes of 0 (no such string) leaves the message out. */
    public ConfirmDialog(Activity owner, Options options, int messageRes) {
        // This changes the caller's Options object, so any layout set there beforehand is
        // replaced.
        super(owner, options.layout(ResUtils.layout("m4399_ope_support_dialog_confirm_message")));
        this.messageRes = messageRes;
        setOwnerActivity(owner);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void bindData() {
        if (messageRes != 0) {
            setViewText(ResUtils.id("m4399_id_tv_message"), messageRes);
        } else {
            // Hidden as GONE, so the empty message takes no space.
            setViewVisible(ResUtils.id("m4399_id_tv_message"), false);
        }
    }
}
