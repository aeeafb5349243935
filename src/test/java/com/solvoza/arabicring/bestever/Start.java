package com.solvoza.arabicring.bestever;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import host.Host;

/** The app as a user reaches it: the manifest's launcher, the screen it opens, a ring's info. */
final class Start {
    private Start() {
    }

    /** Installs the host parts and starts the manifest's launcher activity. */
    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launcher() throws ClassNotFoundException {
        // The host parts have to be in place before any activity starts.
        Host.install();
        Application app = RuntimeEnvironment.getApplication();
        // The launcher is taken from the manifest, so the tests follow whatever activity it names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return (ActivityController<Activity>) Robolectric.buildActivity(type, launch).setup();
    }

    /** Lets the splash count down and opens the activity that it started. */
    static ActivityController<BstIsl_MainActivity> main() throws ClassNotFoundException {
        Activity splash = launcher().get();
        // 3 s covers the splash countdown, which starts main between 2 s and 3 s.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return Robolectric.buildActivity(BstIsl_MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
    }

    static ListView list(Activity main) {
        return main.findViewById(R.id.betisl_myring_list);
    }

    /** Taps row position of the main screen and returns the intent that the tap started. */
    static Intent tapRow(Activity main, int position) {
        ListView list = list(main);
        // getView is called without a recycled view, so the position need not be on screen. 1 s
        // covers the 500 ms ad wait of a first opening.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the info screen of ring position from the main screen, as a tap on its row does. */
    static ActivityController<BstIsl_MyRingInfo> info(int position) throws ClassNotFoundException {
        // Each call builds a fresh main screen, so this tap is that screen's first and goes
        // through the ad wait.
        return Robolectric.buildActivity(BstIsl_MyRingInfo.class, tapRow(main().get(), position))
                .setup();
    }
}
