/*
 * Stand-in for Yandex Mobile Ads' AdRequest (com.yandex.mobile.ads.common.AdRequest): an empty ad
 * request.
 */
package com.yandex.mobile.ads.common;

public final class AdRequest {
}
