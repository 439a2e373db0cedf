/*
 * Stand-in for Yandex Mobile Ads' AdRequestError (com.yandex.mobile.ads.common.AdRequestError): why
 * a banner failed to load.
 */
package com.yandex.mobile.ads.common;

public final class AdRequestError {
}
