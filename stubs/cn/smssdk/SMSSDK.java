// Stand-in for the SMS verification SDK: makes a 4-digit code per phone, writes it to the log instead of
// sending a text message, and checks submitted codes against it. Callbacks run on the calling thread.
package cn.smssdk;

import android.content.Context;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 短信验证码（替身）：验证码写进日志 "SMSSDK code for <phone>: 1234"
 */
public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();
    private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
    private static final SecureRandom random = new SecureRandom();

    /** 替身不连网，key/secret 不用 */
    public static void initSDK(Context context, String key, String secret) {
    }

    public static void registerEventHandler(EventHandler handler) {
        if (handler != null) {
            handlers.add(handler);
        }
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    /** 为该手机号生成新的 4 位验证码，写进日志，然后通知 EVENT_GET_VERIFICATION_CODE 完成 */
    public static void getVerificationCode(String country, String phone) {
        if (phone == null || phone.trim().isEmpty()) {
            fire(EVENT_GET_VERIFICATION_CODE, RESULT_ERROR, new Throwable("no phone number"));
            return;
        }
        String code = String.valueOf(1000 + random.nextInt(9000));
        codes.put(phone.trim(), code);
        String line = "SMSSDK code for " + phone.trim() + ": " + code;
        System.out.println(line);
        try {
            Log.i(TAG, line);
        } catch (RuntimeException | LinkageError e) {
            // 不在 Android（或 Robolectric）中运行时 Log 不可用；System.out 已经写过
        }
        fire(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, true);
    }

    /** 与最近为该手机号生成的验证码比较 */
    public static void submitVerificationCode(String country, String phone, String code) {
        String p = phone == null ? "" : phone.trim();
        String expected = codes.get(p);
        if (expected != null && code != null && expected.equals(code.trim())) {
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("country", country);
            data.put("phone", p);
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            fire(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new Throwable("wrong code"));
        }
    }

    /** 最近为该手机号生成的验证码（测试与启动示例用），没有则为 null */
    public static String lastCode(String phone) {
        return phone == null ? null : codes.get(phone.trim());
    }

    private static void fire(int event, int result, Object data) {
        for (EventHandler h : handlers) {
            h.afterEvent(event, result, data);
        }
    }
}
