package com.solsario.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.solsario.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Screens a test opened, started as the OS would and destroyed after the test, so that no screen
 * stays subscribed to EventBus (or the SMS stand-in) into the next test.
 */
public class Screens {

    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    public <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Waits until from starts the next screen, checks its type and starts it */
    public <T extends Activity> T follow(Activity from, Class<T> type) {
        TestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    public void closeAll() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            try {
                opened.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished/destroyed by its own flow
            }
        }
        opened.clear();
    }
}
