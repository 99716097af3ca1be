// Stand-in for TapTap's ad SDK: the download events of an app-download ad.
package com.tapsdk.tapad;

public interface TapAppDownloadListener {

    void onIdle();

    void onDownloadStart();

    void onUpdateDownloadProgress(int progress);

    void onDownloadComplete();

    void onDownloadError();

    void onInstalled();
}
