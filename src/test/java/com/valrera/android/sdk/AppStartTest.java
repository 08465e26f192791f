/*
 * Checks that the test application starts the SDK: the Application is ValreRaApplication, the SDK
 * holds it as its context and names GameActivity as the main class, and building GameActivity
 * registers it with AdVideoHelper. The test then waits for the server's config, seen as the
 * ranking flag turning on, before it checks that signing is open.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valrera.android.example.GameActivity;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.InitConfigService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends TestSupport {

    @Test
    public void manifestApplicationStartsSdkAndFollowsGameActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ValreRaApplication);
        assertSame(RuntimeEnvironment.getApplication(), XSBusi.context);
        assertEquals(GameActivity.class.getName(), XSBusi.getGameMainCls());
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertSame(activity, AdVideoHelper.mainActivity.get());
        // The config arrives on request threads, so the test polls here rather than asserting at
        // once.
        TestSupport.waitFor(() -> XSBusiSdk.isRankingOpen());
        assertTrue(ServiceManager.getService(InitConfigService.class).signOpen());
    }
}
