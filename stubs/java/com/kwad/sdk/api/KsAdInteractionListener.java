// Stand-in for the ad SDK's ad event listener (com.kwad.sdk.api): what a shown ad reports.
package com.kwad.sdk.api;

public interface KsAdInteractionListener {
    default void onAdShow() {
    }

    default void onAdClosed() {
    }

    default void onRewardVerify() {
    }
}
