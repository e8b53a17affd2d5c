package com.zaltetor.jzkmarketing.entity;

import org.json.JSONObject;

/**
 * The agent's wallet, as the server last sent it.
 */
public class WalletEntity {
    public static JSONObject wallet = new JSONObject();

    public static boolean hasPwd() {
        // A missing key reads as 0, so without wallet data hasPwd is false.
        return wallet.optInt("hasPwd") == 1;
    }
}
