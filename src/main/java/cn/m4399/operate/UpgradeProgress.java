package cn.m4399.operate;

/**
 * Progress of an upgrade step (check, download, install), reported on the main thread.
 *
 * @param <T> the data a finished step gives
 */
public abstract class UpgradeProgress<T> {

    /** The step has started. */
    public void onStart() {
    }

    /** The step has moved on; a download reports (current bytes, total bytes). */
    public void onProgress(long... data) {
    }

    /**
     * The step has ended.
     *
     * @param code 200 for a check that found an upgrade, 0 for a finished download or install,
     *             another code on failure
     */
    public abstract void onFinished(int code, String msg, T data);
}
