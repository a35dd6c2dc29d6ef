/*
 * Checks the application Robolectric created, which went through attachBaseContext and onCreate.
 * It must be the static instance, serve resources through PatchedResources as its own
 * getResources, have run APP's onCreate, own a handler, and have registered the "main" module.
 */
package com.torbedor.iReader.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import res.PatchedResources;
import startup.ModuleInitializer;

@RunWith(RobolectricTestRunner.class)
public class IreaderApplicationTest {

    @Test
    public void startsThroughAttachBaseContextAndOnCreate() {
        IreaderApplication application = (IreaderApplication) RuntimeEnvironment.getApplication();
        assertSame(application, IreaderApplication.getInstance());
        assertTrue(IreaderApplication.getNowResources() instanceof PatchedResources);
        assertSame(IreaderApplication.getNowResources(), application.getResources());
        assertTrue(APP.mCalledOnCreate);
        assertNotNull(application.getHandler());
        assertNotNull(ModuleInitializer.getModule("main"));
    }
}
