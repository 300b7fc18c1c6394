// Stand-in for the SMS verification SDK's resource helper: looks a string resource up by name in the app.
package cn.smssdk.framework.utils;

import android.content.Context;

/**
 * 按名字查找应用里的字符串资源 id，没有则为 0
 */
public class R {
    public static int getStringRes(Context context, String name) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }
}
