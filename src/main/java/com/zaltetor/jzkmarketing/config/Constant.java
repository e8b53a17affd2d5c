package com.zaltetor.jzkmarketing.config;

/**
 * App-wide values set at start-up.
 */
public class Constant {
    /** The theme colour, from R.color.app_theme. */
    public static int ThemeColor;
}
