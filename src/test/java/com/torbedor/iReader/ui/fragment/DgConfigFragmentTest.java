/*
 * Drives the developer configuration page through its widgets and checks that choices survive
 * reopening. Each test commits settings on one page, then opens a fresh page in a new host
 * activity and reads the state back. The first test checks the simulation switch, environment
 * number and channel in the summary texts. The second checks the URL type that a new presenter
 * reads after reset.
 */
package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.presenter.DgConfigPresenter;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DgConfigFragmentTest {

    /**
     * Builds a new host activity on each call, so a second page shows only what the commit stored,
     * not widget state kept by the first page.
     */
    private static DgConfigFragment open() {
        ActivityBase host = Robolectric.buildActivity(ActivityBase.class).setup().get();
        DgConfigFragment page = new DgConfigFragment();
        host.getCoverFragmentManager().startFragment(page);
        return page;
    }

    @Test
    public void keepsTheChosenSimulationEnvironmentAndChannel() {
        DgConfigFragment page = open();
        ((RadioButton) page.findViewById(R.id.switch_simulate)).setChecked(true);
        // The tip is clicked before the two edit fields are filled, and the commit click comes
        // after all three choices are made.
        page.findViewById(R.id.more_config_tip).performClick();
        ((EditText) page.findViewById(R.id.simulate_configure_edit)).setText("42");
        ((EditText) page.findViewById(R.id.channnel_configure_edit)).setText("ch-test");
        page.findViewById(R.id.dg_commit).performClick();

        DgConfigFragment again = open();

        assertTrue(((RadioButton) again.findViewById(R.id.switch_simulate)).isChecked());
        // The summary joins the environment with the number typed above: 42 gives 仿真环境，通道号：42.
        assertEquals("仿真环境，通道号：42", String.valueOf(((TextView) again.findViewById(R.id.current_urltype)).getText()));
        assertTrue(String.valueOf(((TextView) again.findViewById(R.id.current_info)).getText()).startsWith("渠道：ch-test"));
    }

    @Test
    public void resetGoesBackToTheFormalEnvironment() {
        DgConfigFragment page = open();
        ((RadioButton) page.findViewById(R.id.switch_simulate)).setChecked(true);
        page.findViewById(R.id.dg_commit).performClick();

        open().findViewById(R.id.reset_commit).performClick();

        // A presenter built with a null view reads the stored type, expected to be 3 after reset;
        // only the stored value is checked, not the page used for the reset.
        assertEquals(3, new DgConfigPresenter(null).mUrlType);
    }
}
