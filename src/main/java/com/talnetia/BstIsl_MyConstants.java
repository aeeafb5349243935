/*
 * Static constants. The fragment tab reads AD_UNIT_IDC as its interstitial ad unit id.
 */
package com.talnetia;

public class BstIsl_MyConstants {
    public static final String SEACH_TAG_REACOMED = "动态壁纸";
    public static final String PUB = "";
    public static final int RECON_NO = 26;
    public final static String COINS = "coincount";
    public final static String EMAIL = "";
    public final static String AD_UNIT_IDC = "YOUR_AD_UNIT_ID";
    public final static String AD_VIDEO = "YOUR_AD_VIDEO_ID";
}
