/*
 * Stand-in for the Google Mobile Ads SDK's RewardedVideoAd, which the app only declares.
 */
package com.google.android.gms.ads.reward;

/**
 * Declares no methods, unlike the SDK's interface.
 */
public interface RewardedVideoAd {
}
