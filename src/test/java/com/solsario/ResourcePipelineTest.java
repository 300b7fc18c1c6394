package com.solsario;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {

    @Test
    public void resourcesKeepTheNumbersOfRJava() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.string.app_name, context.getResources().getIdentifier("app_name", "string", "com.solsario"));
        assertEquals("Solsario", context.getString(R.string.app_name));
        assertEquals(R.id.et_old_pass, context.getResources().getIdentifier("et_old_pass", "id", "com.solsario"));
    }
}
