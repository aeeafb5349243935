/*
 * Checks the preview player that BstIsl_FragmentTab keeps in its mediaPlayer field, and the row
 * tap that opens BstIsl_MyRingInfo. Each test taps views inside the list's laid-out children.
 * assertRow then compares the play button icon, the row's frame animation and the fragment's
 * player, so a row and the player it claims to drive must agree.
 */
package com.solvoza.arabicring.bestever;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.talnetia.BstIsl_MyRing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Jobs 4 and 5: the preview on the main screen, and opening a ring. */
@RunWith(RobolectricTestRunner.class)
public class RingListTest {
    @Test
    public void playButtonLoopsThePreviewAndASecondTapStopsIt() throws Exception {
        BstIsl_MainActivity main = Start.main().get();
        BstIsl_FragmentTab tab = tab(main);
        tapPlay(main, 0);
        assertTrue(tab.mediaPlayer.isPlaying());
        assertTrue(tab.mediaPlayer.isLooping());
        // Row 0 plays ring 1 on a loop.
        assertEquals(R.raw.islamic_ring1, shadowOf(tab.mediaPlayer).getSourceResId());
        assertRow(main, 0, true);
        tapPlay(main, 0);
        // A second tap on the same row makes the fragment drop its player, so mediaPlayer becomes
        // null rather than merely paused as on the info screen.
        assertNull(tab.mediaPlayer);
        assertRow(main, 0, false);
    }

    @Test
    public void anotherRowsPlayButtonSwitchesThePreview() throws Exception {
        BstIsl_MainActivity main = Start.main().get();
        tapPlay(main, 0);
        // Tapping another row's play button replaces the preview. The first row must fall back to
        // the play icon and a stopped animation.
        tapPlay(main, 1);
        assertEquals(R.raw.islamic_ring2, shadowOf(tab(main).mediaPlayer).getSourceResId());
        assertRow(main, 0, false);
        assertRow(main, 1, true);
    }

    @Test
    public void leavingTheScreenStopsThePreview() throws Exception {
        ActivityController<BstIsl_MainActivity> controller = Start.main();
        tapPlay(controller.get(), 2);
        controller.pause();
        // Idles the looper so that anything posted in answer to the pause has run before the
        // player is checked.
        ShadowLooper.idleMainLooper();
        assertNull(tab(controller.get()).mediaPlayer);
        assertRow(controller.get(), 2, false);
    }

    @Test
    public void rowTapStopsThePreviewAndOpensTheRingAfterTheAdEveryOtherTime() throws Exception {
        BstIsl_MainActivity main = Start.main().get();
        View loading = main.findViewById(R.id.betisl_main_loading);
        tapPlay(main, 3);
        ListView list = Start.list(main);
        // The row tap first stops the preview and shows the loading view over the list. No
        // activity starts until 500 ms of looper time later, when the loading view hides again.
        list.performItemClick(list.getChildAt(3), 3, 0);
        assertNull(tab(main).mediaPlayer);
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, loading.getVisibility());
        // Position 3 carries ring 4, and the ring travels in the intent with its file name,
        // extension included.
        assertEquals("islamic Ring 4.MP3", ring(shadowOf(main).getNextStartedActivity()).getName());

        // The next row tap opens its ring at once with no loading view, so only every other tap
        // waits on the ad.
        list.performItemClick(list.getChildAt(5), 5, 0);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("islamic Ring 6.MP3", ring(shadowOf(main).getNextStartedActivity()).getName());
    }

    static BstIsl_FragmentTab tab(BstIsl_MainActivity main) {
        return (BstIsl_FragmentTab) main.getSupportFragmentManager()
                .findFragmentById(R.id.betisl_main_container);
    }

    static BstIsl_MyRing ring(Intent intent) {
        // Checks that the intent targets the info screen before the ring is read from the extra
        // under BstIsl_FragmentTab.flag.
        assertEquals(BstIsl_MyRingInfo.class.getName(), intent.getComponent().getClassName());
        return (BstIsl_MyRing) intent.getSerializableExtra(BstIsl_FragmentTab.flag);
    }

    static void tapPlay(BstIsl_MainActivity main, int position) {
        Start.list(main).getChildAt(position).findViewById(R.id.betisl_myring_list_play).performClick();
        // Lets anything the tap posted run before the caller checks state.
        ShadowLooper.idleMainLooper();
    }

    static void assertRow(BstIsl_MainActivity main, int position, boolean playing) {
        View row = Start.list(main).getChildAt(position);
        View play = row.findViewById(R.id.betisl_myring_list_play);
        assertEquals(playing ? R.mipmap.bssti_gopause : R.mipmap.bssti_goplay,
                shadowOf(play.getBackground()).getCreatedFromResId());
        ImageView ani = row.findViewById(R.id.betisl_myring_list_setting);
        // Robolectric's window reports itself gone, which holds every drawable still: show this
        // one as the device would, and it runs only if the row started it.
        AnimationDrawable animation = (AnimationDrawable) ani.getDrawable();
        animation.setVisible(true, false);
        assertEquals(playing, animation.isRunning());
        // When the row claims to play, the fragment's player must exist and be playing. A stopped
        // row says nothing about the player, which may be null.
        assertFalse(playing && !tab(main).mediaPlayer.isPlaying());
    }
}
