/*
 * Starts SylaTecInitProvider as Android would and checks what its start leaves behind: the XAL
 * context set to the application, the crash and cloud configs pointed at localhost URLs, one cloud
 * attribute module, and a completion broadcast limited to the app's own package.
 */
package com.sylatec.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;



import org.hera.crash.HeraCrash;
import org.interlaken.common.impl.BaseXalContext;
import org.interlaken.common.impl.WrapperXalContext;
import org.cloud.library.Cloud;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SylaTecInitProviderTest {

    @Test
    public void startInitialisesOnceAndBroadcastsCompletion() {
        Application app = RuntimeEnvironment.getApplication();
        // Cleared first because the module list is static and outlives earlier tests.
        WrapperXalContext.cloudAttributeModules.clear();
        SylaTecInitProvider provider = Robolectric.setupContentProvider(SylaTecInitProvider.class,
                "com.sylatec.library.sylatecinitprovider");
        // Robolectric's setupContentProvider already ran onCreate, so this second start checks
        // that the module count still stays 1.
        provider.onCreate();

        assertEquals(app, BaseXalContext.getContext());
        assertEquals("http://localhost/hera", HeraCrash.config.getServerUrl());
        assertEquals("http://localhost/cloud/file", Cloud.Companion.config.getFileSyncUrl());
        assertEquals(1, WrapperXalContext.cloudAttributeModules.size());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertTrue(broadcasts.stream().anyMatch(i -> "com.sylatec.initCompleted".equals(i.getAction())
                && app.getPackageName().equals(i.getPackage())));
    }
}
