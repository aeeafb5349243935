package com.solvoza.arabicring.bestever;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test (README): runs the app under Robolectric from the manifest's launcher
 * and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Start.main waits out the splash first, as a user would.
        BstIsl_MainActivity main = Start.main().get();
        ListView list = Start.list(main);
        ListAdapter adapter = list.getAdapter();
        // The last row is the footer.
        for (int i = 0; i < adapter.getCount() - 1; i++) {
            // Each row is built fresh, with no recycled view, so it shows the name and length of
            // its own ring.
            View row = adapter.getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.betisl_myring_list_name)).getText()
                    + "  " + ((TextView) row.findViewById(R.id.betisl_myring_list_time)).getText());
        }
    }
}
