/*
 * Stores string preferences through PreferenceUtils, encrypting each value with AesUtil under one
 * fixed key on put and decrypting it on get.
 */
package com.zaltetor.jzkmarketing.config;

import android.text.TextUtils;

import utils.AesUtil;
import utils.PreferenceUtils;

/**
 * The app's preferences with their values kept AES-encrypted.
 */
public class EncryptedPrefs {
    private static final String KEY = "jzkmarketing2018";

    public static String get(String key) {
        String value = PreferenceUtils.getPreferences().getString(key, null);
        // A missing or empty value is returned unchanged, null or "", without decrypting.
        return TextUtils.isEmpty(value) ? value : AesUtil.decryptAes(KEY, value);
    }

    public static void put(String key, String value) {
        // A null value stores null, which the preferences editor treats as removing the key.
        PreferenceUtils.getPreferences().edit()
                .putString(key, value == null ? null : AesUtil.encryptAes(KEY, value)).apply();
    }

    public static void remove(String key) {
        PreferenceUtils.getPreferences().edit().remove(key).apply();
    }
}
