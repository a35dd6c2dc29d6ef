/*
 * Robolectric tests of the welfare home-screen widget. Each test pushes task JSON through
 * WelfareWidgetProvider.updateWelfareTaskInfo, then creates a widget with ShadowAppWidgetManager
 * and reads the views inflated from welfare_widget_layout. The data is pushed before createWidget
 * so that the widget renders it when it is created. The last test follows the widget's click from
 * the link it starts, through the welcome screen, to the bookshelf activity, and checks the tab
 * position and task extra handed on.
 */
package com.torbedor.widge.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.Pages;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.vellelor.iReaderFree.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import privacy.PrivacyPolicy;

@RunWith(RobolectricTestRunner.class)
public class WelfareWidgetProviderTest {

    /**
     * Two tasks, the first done (doneStatus 1) and the second not (0), so the widget has to pass
     * over the first to show the second's name.
     */
    private static JSONObject tasks() throws Exception {
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("id", "1").put("taskName", "签到").put("amount", 100).put("doneStatus", 1))
                .put(new JSONObject().put("id", "2").put("taskName", "看视频").put("amount", 300).put("doneStatus", 0));
        // cashAmount sits beside the list in the same object the provider receives.
        return new JSONObject().put("taskList", list).put("cashAmount", 1.5);
    }

    /**
     * String.valueOf turns a null text into "null" instead of throwing, so a mismatch fails as an
     * assertion.
     */
    private static String text(View widget, int id) {
        return String.valueOf(((TextView) widget.findViewById(id)).getText());
    }

    @Test
    public void showsTheFirstTaskNotDoneWithItsCoins() throws Exception {
        WelfareWidgetProvider.updateWelfareTaskInfo(tasks(), true);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // createWidget inflates the given layout for a new widget id and runs the provider's
        // update for it.
        int id = widgets.createWidget(WelfareWidgetProvider.class, R.layout.welfare_widget_layout);
        View widget = widgets.getViewFor(id);

        assertNotNull(widget);
        // Task 2's name shows in this slot because task 1 is already done.
        assertEquals("看视频", text(widget, R.id.wel_widget_pop_left_tv_3));
        // This label stays visible while a pending task is shown.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.wel_widget_pop_left_tv_2).getVisibility());
    }

    @Test
    public void withEveryTaskDoneItOffersMoreCoinTasks() throws Exception {
        JSONArray done = new JSONArray()
                .put(new JSONObject().put("id", "1").put("taskName", "签到").put("amount", 100).put("doneStatus", 1));
        // Only a done task and zero cash, passed with false, leave nothing pending to show.
        WelfareWidgetProvider.updateWelfareTaskInfo(new JSONObject().put("taskList", done).put("cashAmount", 0), false);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        View widget = widgets.getViewFor(widgets.createWidget(WelfareWidgetProvider.class, R.layout.welfare_widget_layout));

        // With nothing pending, the first and last text slots hold fixed words instead of a task
        // name.
        assertEquals("更多", text(widget, R.id.wel_widget_pop_left_tv_0));
        assertEquals("金币任务", text(widget, R.id.wel_widget_pop_left_tv_3));
    }

    @Test
    public void aTapOnTheTaskOpensTheShelfOnTheWelfareTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WelfareWidgetProvider.updateWelfareTaskInfo(tasks(), true);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(WelfareWidgetProvider.class, R.layout.welfare_widget_layout));

        // Clicking the task area fires the pending intent set on it, which Robolectric records as
        // a started activity.
        widget.findViewById(R.id.wel_widget_pop_left_rl).performClick();
        Intent link = shadowOf(app).getNextStartedActivity();
        // The click opens a link by scheme rather than naming an activity, so the manifest's
        // intent filters decide who receives it.
        assertEquals("djireadertf", link.getScheme());
        // the app declares the link's scheme: the welcome screen takes it
        ResolveInfo taker = app.getPackageManager().resolveActivity(link, 0);
        assertEquals(WelcomeActivity.class.getName(), taker.activityInfo.name);

        // Agreed privacy and granted permissions put the welcome screen on its normal start path,
        // without the first-run dialog.
        PrivacyPolicy.agree();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // a cold start: no shelf yet
        ActivityBookShelf.sIsBookShelfStarted = false;
        // Started with the link intent, so the welcome screen reads the link when it decides where
        // to go.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        // Waits up to 20 s for the welcome screen's init thread, then polls until it has jumped
        // on.
        welcome.initThread.join(20000);
        Pages.until(() -> welcome.jumpedToNext);
        Intent toShelf = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActivityBookShelf.class.getName(), toShelf.getComponent().getClassName());
        // The link's target tab reaches the shelf as navPosition 2.
        assertEquals(2, toShelf.getIntExtra("navPosition", -1));
        // The task request travels as a string extra under its own key.
        assertEquals("doWelfareTask", toShelf.getStringExtra("param_welfare_page_widget_do_task"));
    }
}
