/*
 * Stores a few string settings, such as server addresses, in an in-memory map backed by a private
 * SharedPreferences file. Reads check the map first, then the preferences, then a built-in
 * default. Writes go to the map and, once init has run, to the preferences as well. All public
 * methods synchronize on the single instance.
 */
package com.solsario.DB.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.EnumMap;
import java.util.Map;

/**
 * 系统配置（服务器地址等），保存在 SharedPreferences 中。
 * 在 init(Context) 之前也可以读写：值先保存在内存里，init 之后同时写入 SharedPreferences。
 */
public class SystemConfigSp {

    private static final String FILE_NAME = "system_config";
    /** 登录服务器地址的默认值可由该系统属性指定 */
    public static final String LOGIN_SERVER_PROPERTY = "solsario.loginServer";
    /**
     * Used for LOGINSERVER only when the system property is unset or empty.
     */
    public static final String DEFAULT_LOGIN_SERVER = "http://127.0.0.1:8008/msg_server";

    private static SystemConfigSp inst = new SystemConfigSp();

    public static SystemConfigSp instance() {
        return inst;
    }

    /** 配置项 */
    public enum SysCfgDimension {
        LOGINSERVER,
        MSFSSERVER,
        DISCOVERYURI,
    }

    private final Map<SysCfgDimension, String> values = new EnumMap<SysCfgDimension, String>(SysCfgDimension.class);
    private SharedPreferences sharedPreferences;

    private SystemConfigSp() {
    }

    public synchronized void init(Context ctx) {
        if (ctx == null) {
            return;
        }
        // Prefers the application context so the preferences do not hold on to an Activity. ctx
        // itself is used only when that context is null.
        Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        sharedPreferences = appContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // init 之前设置的值写入存储，之后以存储为准
        if (!values.isEmpty()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Values already in the map overwrite the same keys in the file. Keys found only in
            // the file stay there, and getStrConfig reads them later on demand.
            for (Map.Entry<SysCfgDimension, String> entry : values.entrySet()) {
                editor.putString(entry.getKey().name(), entry.getValue());
            }
            editor.apply();
        }
    }

    public synchronized String getStrConfig(SysCfgDimension dimension) {
        String value = values.get(dimension);
        // A value found in the file is cached in the map, so later reads skip the preferences.
        // Defaults are never cached, so a system property set later is still seen.
        if (value == null && sharedPreferences != null) {
            value = sharedPreferences.getString(dimension.name(), null);
            if (value != null) {
                values.put(dimension, value);
            }
        }
        if (value == null) {
            value = defaultValue(dimension);
        }
        return value;
    }

    public synchronized void setStrConfig(SysCfgDimension dimension, String value) {
        // null clears the setting in both places, after which reads fall back to the default. For
        // example, LOGINSERVER then returns the property or DEFAULT_LOGIN_SERVER, and MSFSSERVER
        // returns null.
        if (value == null) {
            values.remove(dimension);
        } else {
            values.put(dimension, value);
        }
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (value == null) {
                editor.remove(dimension.name());
            } else {
                editor.putString(dimension.name(), value);
            }
            editor.apply();
        }
    }

    private static String defaultValue(SysCfgDimension dimension) {
        switch (dimension) {
            case LOGINSERVER:
                String fromProperty = System.getProperty(LOGIN_SERVER_PROPERTY);
                if (fromProperty != null && fromProperty.length() > 0) {
                    return fromProperty;
                }
                return DEFAULT_LOGIN_SERVER;
            default:
                // MSFSSERVER and DISCOVERYURI have no default, so getStrConfig returns null for
                // them until they are set.
                return null;
        }
    }
}
