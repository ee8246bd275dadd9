/*
 * Declares no methods; it only gives banner ad managers a common type.
 */
package com.welbelia.common;

public interface GSIBannerAdManager {
}
