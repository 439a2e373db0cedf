/*
 * Stand-in for Yandex Mobile Ads' ImpressionData (com.yandex.mobile.ads.common.ImpressionData): the
 * data of a shown banner.
 */
package com.yandex.mobile.ads.common;

public final class ImpressionData {
}
