package com.galrolor.baselibrary.entity;

import bind.callback.DefaultBindListener;
import bind.maker.BaseMaker;
import bind.maker.ExecuteMaker;

import com.galrolor.baselibrary.entity.base.ConfigModel;

import java.util.Iterator;

import net.HttpResponse;

import org.json.JSONObject;

import utils.ClipboardUtils;

/**
 * Holds the project configuration downloaded once and shared through static fields, as raw JSON
 * and as a filled ConfigModel.
 */
public class ConfigEntity extends ConfigModel {

    public static JSONObject configJson = new JSONObject();

    public static ConfigEntity configEntity = new ConfigEntity();

    /**
     * Requests the project configuration and, on success, parses it in the background; failures
     * are only printed.
     */
    public static void loadConfig() {
        new ExecuteMaker().setPostKey("project_config_select")
                .setExecuteType(BaseMaker.ActionType.execute)
                .setListener(new DefaultBindListener() {

                    @Override
                    public void onSuccess(HttpResponse httpResponse) {
                        try {
                            ConfigEntity.setConfigEntity(httpResponse.body);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .send(true);
    }

    /**
     * Reads from the raw JSON, so it returns an empty string for a missing key and works before or
     * without a fill.
     */
    public static String getConfigValue(String key) {
        return configJson.optString(key);
    }

    /**
     * Parses on a background thread, so right after this call both static fields still hold the
     * previous config.
     */
    public static void setConfigEntity(final String json) {
        // 异步设置值
        ClipboardUtils.runAsync(new Runnable() {

            @Override
            public void run() {
                try {
                    // The raw JSON is replaced before the loop runs, so a later exception leaves
                    // configJson new while configEntity is still old.
                    configJson = new JSONObject(json);
                    JSONObject configJson1 = new JSONObject();
                    Iterator<String> it = configJson.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        // Keys get a "c" prefix to match the ConfigModel field names, for example
                        // key 10001 fills field c10001; getString throws if any value is not a
                        // string, and the entity is then left unchanged.
                        configJson1.put("c" + key, configJson.getString(key));
                    }

                    // A fresh entity is built and assigned only after it is filled, so fields
                    // missing from the response reset to "".
                    configEntity = new ConfigEntity();
                    configEntity.fill(configJson1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
