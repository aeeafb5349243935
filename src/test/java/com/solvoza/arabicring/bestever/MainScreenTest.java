/*
 * Checks the entry path and the main screen. This covers the splash that Start.launcher opens from
 * the manifest, its timed and touch-driven hand-off to BstIsl_MainActivity, the ring list with its
 * footer row, and BstIsl_MyListViewAdapter fed with BstIsl_MyApp items. Timing is driven by
 * advancing the main looper clock. Started activities are read back from the shadow of the
 * activity that started them.
 */
package com.solvoza.arabicring.bestever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnetia.BstIsl_MyApp;
import com.talnetia.BstIsl_MyListViewAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** Jobs 1 to 3 and 11: the splash, the ring list and its footer, the app list adapter. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Test
    public void splashOpensMainAfterItsCountdown() throws Exception {
        Activity splash = Start.launcher().get();
        assertTrue(splash instanceof BstIsl_SplashActivity);
        // Two seconds in, the splash has started nothing. One more second, three in all, brings up
        // the main screen and finishes the splash.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(BstIsl_MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void touchOnSplashOpensMainOnce() throws Exception {
        Activity splash = Start.launcher().get();
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (1, 1) opens the main screen at once, without waiting for the
        // countdown.
        splash.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(BstIsl_MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // getNextStartedActivity removes the intent it returns. A null after running well past the
        // countdown therefore shows that the timer did not open the main screen a second time.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void leavingTheSplashDuringItsCountdownOpensNothing() throws Exception {
        ActivityController<Activity> splash = Start.launcher();
        // Destroying the splash before its countdown ends must keep the timer from starting
        // anything.
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void listShowsEveryRingWithTheLengthOfItsAudio() throws Exception {
        ListView list = Start.list(Start.main().get());
        // The adapter holds forty-six rings plus the footer row, so position 45 is the last ring.
        assertEquals(46 + 1, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("islamic Ring 1", text(first, R.id.betisl_myring_list_name));
        // Each ring's length reads as mm:ss: ring 1 shows 00:01 and ring 46 shows 00:46.
        assertEquals("00:01", text(first, R.id.betisl_myring_list_time));
        View last = list.getAdapter().getView(45, null, list);
        assertEquals("islamic Ring 46", text(last, R.id.betisl_myring_list_name));
        assertEquals("00:46", text(last, R.id.betisl_myring_list_time));
        assertEquals(R.mipmap.bssti_b1,
                shadowOf(first.findViewById(R.id.betisl_myring_list_icon).getBackground())
                        .getCreatedFromResId());
    }

    @Test
    public void footerTapOpensThePublishersAppsInTheStore() throws Exception {
        BstIsl_MainActivity main = Start.main().get();
        // The footer tap is expected to reach BstIsl_MainActivity.mesg(0), which starts
        // ACTION_VIEW on a store search for the publisher.
        main.findViewById(R.id.betisl_ring_tab1_list_item_last).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=pub:", store.getDataString());
    }

    @Test
    public void appAdapterShowsEachAppsNameAndItsIconThroughGlide() throws Exception {
        ArrayList<BstIsl_MyApp> apps = new ArrayList<>();
        // Both items point at an image bundled under android_asset, so Glide loads it from the app
        // itself.
        apps.add(new BstIsl_MyApp("Qibla", "file:///android_asset/mhq_brd12.jpg"));
        apps.add(new BstIsl_MyApp("Azan", "file:///android_asset/mhq_brd12.jpg"));
        BstIsl_MainActivity main = Start.main().get();
        BstIsl_MyListViewAdapter adapter = new BstIsl_MyListViewAdapter(main, apps);
        assertEquals(2, adapter.getCount());
        for (int i = 0; i < 2; i++) {
            // The ring list serves as the parent view passed to getView.
            View row = adapter.getView(i, null, Start.list(main));
            assertEquals(apps.get(i).getName(), text(row, R.id.betisl_wp_setting_item_recomname));
            assertNotNull(InfoScreenTest.untilLoaded(row.findViewById(R.id.betisl_wp_setting_item_recomicon)));
        }
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
