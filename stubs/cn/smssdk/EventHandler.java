// Stand-in for the SMS verification SDK: the callback the app subclasses.
package cn.smssdk;

/**
 * 短信验证回调：event 为 SMSSDK.EVENT_*，result 为 SMSSDK.RESULT_*；失败时 data 是 Throwable
 */
public abstract class EventHandler {
    public abstract void afterEvent(int event, int result, Object data);
}
