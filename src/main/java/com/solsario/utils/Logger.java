package com.solsario.utils;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * 日志工具：按类名作为TAG，支持 String.format 风格的参数
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void e(String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    public void d(String format, Object... args) {
        Log.d(tag, format(format, args));
    }

    public void i(String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            // 格式串与参数不符时，原样输出，不丢日志
            StringBuilder sb = new StringBuilder(format);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }
}
