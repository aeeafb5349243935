/*
 * Drives the ring info screen as a user would, opening it through Start.info so that each test
 * starts from the splash, the main list and a row tap. Tests tap the screen's buttons, confirm or
 * cancel its TimePickerDialog, move the activity through pause and resume, and advance
 * Robolectric's main looper clock to run the stop timer. The static helpers find views by id and
 * compare the player's state with the resource each button background was created from.
 * MainScreenTest reuses untilLoaded, and SetRingTest reuses text.
 */
package com.solvoza.arabicring.bestever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Jobs 6 and 7: the info screen of a ring and its stop timer. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreenTest {
    @Test
    public void showsTheRingAndItsBackgroundAndPlaysAndPausesIt() throws Exception {
        // Position 2 is the third row, so the screen should show ring 3, whose length reads 00:03.
        BstIsl_MyRingInfo info = Start.info(2).get();
        assertEquals("islamic Ring 3", text(info, R.id.betisl_myring_info_name));
        assertEquals("00:03", text(info, R.id.betisl_myring_info_time));
        // The background arrives through Glide, so the test waits for it instead of reading the
        // ImageView at once.
        assertNotNull(untilLoaded(info.findViewById(R.id.betisl_ring_info_bg)));
        tapPlay(info);
        // The first tap should start a looping player on the ring's raw resource, and the play
        // button should show the pause icon.
        assertEquals(R.raw.islamic_ring3, shadowOf(info.mediaPlayer).getSourceResId());
        assertTrue(info.mediaPlayer.isLooping());
        assertPlaying(info, true);
        // A second tap pauses the player but keeps it, so assertPlaying can still read
        // mediaPlayer.
        tapPlay(info);
        assertPlaying(info, false);
        info.findViewById(R.id.betisl_myring_info_goback).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void settingsButtonTogglesThePanelAndBackClosesItBeforeTheScreen() throws Exception {
        BstIsl_MyRingInfo info = Start.info(0).get();
        View setting = info.findViewById(R.id.betisl_myring_info_setting);
        View panel = info.findViewById(R.id.betisl_ring_info_settingll);
        setting.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        setting.performClick();
        assertEquals(View.GONE, panel.getVisibility());
        // The third tap reopens the panel so that the first back press has something to close.
        setting.performClick();
        // Back closes an open panel and leaves the screen running. Only the next back press
        // finishes the activity.
        info.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(info.isFinishing());
        info.onBackPressed();
        assertTrue(info.isFinishing());
    }

    @Test
    public void leavingOrARingingCallPausesPlayback() throws Exception {
        ActivityController<BstIsl_MyRingInfo> controller = Start.info(0);
        BstIsl_MyRingInfo info = controller.get();
        tapPlay(info);
        controller.pause();
        assertPlaying(info, false);
        controller.resume();
        // After resume, the test taps play again so that the ring is playing when the call comes
        // in.
        tapPlay(info);
        TelephonyManager phone = (TelephonyManager) info.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        // Idles the main looper so that any work posted in answer to the new call state has run
        // before the check.
        ShadowLooper.idleMainLooper();
        assertPlaying(info, false);
    }

    @Test
    public void timerCountsDownThenStopsPlaybackAndClosesTheScreen() throws Exception {
        // Robolectric's looping player piles up its pending events loop after loop: the longest
        // ring keeps the loops few.
        ActivityController<BstIsl_MyRingInfo> controller = Start.info(45);
        BstIsl_MyRingInfo info = controller.get();
        tapPlay(info);
        TimePickerDialog picker = openTimer(info);
        assertEquals(info.getString(R.string.ringi_info_setalarmtimetitle),
                shadowOf(picker).getTitle().toString());
        // Picks 0 hours and 1 minute, which is a 60 second timer.
        picker.updateTime(0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        TextView left = info.findViewById(R.id.betisl_ring_info_alarmtimetx);
        assertEquals(View.VISIBLE, left.getVisibility());
        // The countdown reads hours, minutes and seconds. Right after starting it reads 59, one
        // second below the 60 picked.
        assertEquals("00:00:59", left.getText().toString());
        assertAlarm(info, R.mipmap.bssti_ring_info_alarmy);
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        // After 20 more seconds of looper time it reads 39 (59 - 20), so it ticks once a second.
        assertEquals("00:00:39", left.getText().toString());
        controller.pause();
        // Unlike the plain pause in leavingOrARingingCallPausesPlayback, pausing the screen while
        // the timer runs leaves the ring playing.
        assertTrue(info.mediaPlayer.isPlaying());
        // 20 + 41 = 61 seconds passes the 60 that were set, so the timer has fired: the player is
        // gone, the alarm icon is back to off and the screen is closing.
        ShadowLooper.idleMainLooper(41, TimeUnit.SECONDS);
        assertNull(info.mediaPlayer);
        assertAlarm(info, R.mipmap.bssti_ring_info_alarmn);
        assertTrue(info.isFinishing());
    }

    @Test
    public void timerIsCancelledByASecondTapAndNotStartedByZeroOrCancel() throws Exception {
        BstIsl_MyRingInfo info = Start.info(0).get();
        TextView left = info.findViewById(R.id.betisl_ring_info_alarmtimetx);
        TimePickerDialog picker = openTimer(info);
        picker.updateTime(1, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // While the 1 hour 30 minute timer runs, a tap on the alarm button cancels it instead of
        // opening a picker.
        info.findViewById(R.id.betisl_myring_info_alarm).performClick();
        assertEquals(View.GONE, left.getVisibility());
        assertAlarm(info, R.mipmap.bssti_ring_info_alarmn);
        assertNull(info.timer);

        // Confirming a fresh picker without setting a time is the zero case, and it must not start
        // a timer.
        openTimer(info).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(info.timer);
        picker = openTimer(info);
        picker.updateTime(0, 5);
        // Cancelling a picker that holds a nonzero time leaves no timer, keeps the countdown text
        // hidden and dismisses the dialog.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(info.timer);
        assertEquals(View.GONE, left.getVisibility());
        assertFalse(picker.isShowing());
    }

    static TimePickerDialog openTimer(BstIsl_MyRingInfo info) {
        info.findViewById(R.id.betisl_myring_info_alarm).performClick();
        // While no timer runs, the alarm button opens a TimePickerDialog, and that picker is taken
        // to be the latest dialog shown.
        return (TimePickerDialog) ShadowDialog.getLatestDialog();
    }

    static void tapPlay(BstIsl_MyRingInfo info) {
        info.findViewById(R.id.betisl_myring_info_play).performClick();
    }

    static void assertPlaying(BstIsl_MyRingInfo info, boolean playing) {
        // Checks the player and the play button icon together, so a button that disagrees with the
        // player fails. mediaPlayer must not be null here.
        assertEquals(playing, info.mediaPlayer.isPlaying());
        assertEquals(playing ? R.mipmap.bssti_gopause : R.mipmap.bssti_goplay, shadowOf(
                info.findViewById(R.id.betisl_myring_info_play).getBackground()).getCreatedFromResId());
    }

    static void assertAlarm(BstIsl_MyRingInfo info, int icon) {
        assertEquals(icon, shadowOf(info.findViewById(R.id.betisl_myring_info_alarm).getBackground())
                .getCreatedFromResId());
    }

    /** Glide decodes on its own threads and hands the image to the main looper. */
    static Object untilLoaded(ImageView image) throws InterruptedException {
        // Tries at most 100 rounds of 20 ms, about two seconds. If the image never loads the
        // result is null, and the caller's assertNotNull fails.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return image.getDrawable();
    }

    static String text(BstIsl_MyRingInfo info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }
}
