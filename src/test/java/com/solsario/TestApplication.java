package com.solsario;

import android.app.Application;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * The application Robolectric makes for each test. Each test gets a fresh default EventBus: the
 * old one's main-thread poster may still wait for a delivery that the previous test's looper
 * dropped, and would then deliver nothing more.
 */
public class TestApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Field defaultInstance = EventBus.class.getDeclaredField("defaultInstance");
            defaultInstance.setAccessible(true);
            defaultInstance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
