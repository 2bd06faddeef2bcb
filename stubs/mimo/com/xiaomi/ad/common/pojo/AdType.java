/*
 * Stand-in for the Mi ad SDK's ad types, written from MiAdLoader's calls.
 */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    AD_REWARDED_VIDEO, AD_INTERSTITIAL
}
