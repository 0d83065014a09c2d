/*
 * Checks the launcher flow under Robolectric in one test. The package's launch intent must resolve
 * to StartApps, whose grid holds 21 entries. Tapping an entry with a network up starts a view
 * intent on that entry's URL. With no active network the same tap starts nothing and toasts "No
 * Internet". The start button opens MainActivity and finishes StartApps, and back on MainActivity
 * starts StartApps again.
 */
package com.syneno.newacc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;

import com.threestar.pipcameraeffect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAppsTest {
    @Test
    public void launcherShowsAppsOpensStorePagesOnlineAndStartsMainScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.threestar.pipcameraeffect");
        assertEquals(StartApps.class.getName(), launch.getComponent().getClassName());
        StartApps activity = Robolectric.buildActivity(StartApps.class, launch).setup().get();

        GridView grid = (GridView) activity.findViewById(R.id.startappgrid);
        assertEquals(21, grid.getAdapter().getCount());
        // Passing a null view and position 2 runs the grid's item-click listener as a tap on the
        // third entry would.
        grid.performItemClick(null, 2, 0);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(StartApps.apps.get(2).getUrl(), store.getDataString());

        // Clearing the active network info is what sends the next tap down the no-connection
        // branch.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        grid.performItemClick(null, 2, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("No Internet", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.iv_start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // MainActivity is built on its own, not from the intent captured above, so its back press
        // is checked apart from the launcher.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertEquals(StartApps.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
