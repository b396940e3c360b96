/*
 * Follows home tile 0 into the first-activation guide dialog, checks that back does not close it,
 * and steps through its four pages with the next button. The start button then leads to the
 * install screen. A second tap on the tile must go straight to the install screen, skipping the
 * guide.
 */
package com.pelrimex.sdk.etc.obuactive.active;

import android.app.Dialog;
import android.view.View;

import com.pelrimex.sdk.etc.AppRun;
import com.pelrimex.sdk.etc.R;
import com.pelrimex.sdk.etc.main.MainActivity;
import com.pelrimex.sdk.etc.obuactive.install.OBUInstallActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * J6: home grid tile 0 opens the first-activation guide (four pages), its start button the install screen.
 */
public class OBUActiveActivityTest extends AppRun {

    /**
     * Page container ids, in the order the next button reveals them. The loop expects exactly one
     * of them to be visible at a time.
     */
    private static final int[] PAGES = {R.id.linear_obu_install, R.id.linear_take_in_car, R.id.linear_take_out_car,
            R.id.linear_submit};

    @Test
    public void tileZeroShowsTheGuidePagesOnceThenTheInstallScreen() {
        MainActivity main = logInFromStart();
        tapTile(main, 0);
        OBUActiveActivity active = next(OBUActiveActivity.class);
        Dialog guide = ShadowDialog.getLatestDialog();
        // Back is pressed on the dialog first, to show that it cannot be dismissed this way.
        guide.onBackPressed();
        assertTrue(guide.isShowing());
        for (int page = 0; page < PAGES.length; page++) {
            for (int shown = 0; shown < PAGES.length; shown++) {
                // The shown page has the loop's index: it is VISIBLE and the rest are INVISIBLE.
                // The fourth next tap closes the dialog.
                assertEquals(shown == page ? View.VISIBLE : View.INVISIBLE, guide.findViewById(PAGES[shown]).getVisibility());
            }
            guide.findViewById(R.id.imagebtn_next).performClick();
        }
        assertFalse(guide.isShowing());

        click(active, R.id.btn_start_active);
        // The guide screen finishes as soon as start is tapped, before the install screen is
        // taken.
        assertTrue(active.isFinishing());
        next(OBUInstallActivity.class);
        // the guide shows only the first time
        tapTile(main, 0);
        next(OBUInstallActivity.class);
    }
}
