package com.mivanix.orbitnow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.mivanix.orbitnow.middleware.Utility;
import com.mivanix.orbitnow.views.home.HomeView;

import host.AppStart;
import host.PageWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class, qualifiers = AppStart.TV_SCREEN)
public class StartTest {

    @Test
    public void launcherStartsLoadsThePageAndShowsTheNativeHome() {
        PageWebView.events.clear();
        MainActivity activity = AppStart.start();

        assertEquals(View.GONE, activity.splashContainer.getVisibility());
        assertTrue(Utility.instance.getActiveView() instanceof HomeView);
        List<String> names = PageWebView.events.stream().map(e -> e.optString("name")).collect(Collectors.toList());
        assertTrue(names.toString(), names.contains("ON_RESUME"));
        assertTrue(names.toString(), names.contains("HOME_DID_APPEAR"));
    }

    @Test
    public void aRecreatedActivityLoadsThePageAgain() {
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        MainActivity activity = AppStart.start();

        assertEquals(View.GONE, activity.splashContainer.getVisibility());
    }
}
