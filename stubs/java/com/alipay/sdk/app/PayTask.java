// Stand-in for the payment SDK's PayTask (the real one shows the payment pages and blocks until the
// user finishes). It answers "user cancelled" (6001): nothing is paid here. Only a test's own call to
// answerNext may make the next payment answer another status, e.g. 9000 (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final int CANCELLED = 6001;

    private static volatile int nextStatus = CANCELLED;

    public PayTask(Activity activity) {
    }

    /** For tests: the status the next pay answers; later ones answer cancelled again. */
    public static void answerNext(int resultStatus) {
        nextStatus = resultStatus;
    }

    /**
     * A fixed string, whereas the SDK's getVersion returns its own version.
     */
    public String getVersion() {
        return "stand-in";
    }

    public String pay(String orderInfo, boolean showLoading) {
        int status = nextStatus;
        nextStatus = CANCELLED;
        return "resultStatus={" + status + "};memo={" + (status == CANCELLED ? "user cancelled" : "")
                + "};result={}";
    }
}
