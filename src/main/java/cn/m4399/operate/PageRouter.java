/*
 * Starts OperateActivity with the page id as an extra. It starts it from the library's current
 * activity when there is one, and otherwise from the application context.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.ProviderManager;

/**
 * Opens a page of the library by its id in {@link OperateActivity}, e.g. 140-143 for the VIP pages.
 */
final class PageRouter {

    static final String EXTRA_PAGE_ID = "page_id";

    private PageRouter() {
    }

    static void open(int pageId) {
        Activity activity = ProviderManager.instance().currentActivity();
        Context context = activity != null ? activity : Env.appContext();
        Intent intent = new Intent(context, OperateActivity.class).putExtra(EXTRA_PAGE_ID, pageId);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK; Android
        // throws otherwise.
        if (activity == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Logger.debug("Open page %d", pageId);
        context.startActivity(intent);
    }
}
