package com.torbedor.widge.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The welfare widget on the home screen shows the first task of the welfare page not done yet,
 * with its coins, and the cash earned.
 */
@RunWith(RobolectricTestRunner.class)
public class WelfareWidgetProviderTest {

    private static JSONObject tasks() throws Exception {
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("id", "1").put("taskName", "签到").put("amount", 100).put("doneStatus", 1))
                .put(new JSONObject().put("id", "2").put("taskName", "看视频").put("amount", 300).put("doneStatus", 0));
        return new JSONObject().put("taskList", list).put("cashAmount", 1.5);
    }

    private static String text(View widget, int id) {
        return String.valueOf(((TextView) widget.findViewById(id)).getText());
    }

    @Test
    public void showsTheFirstTaskNotDoneWithItsCoins() throws Exception {
        WelfareWidgetProvider.updateWelfareTaskInfo(tasks(), true);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(WelfareWidgetProvider.class, R.layout.welfare_widget_layout);
        View widget = widgets.getViewFor(id);

        assertNotNull(widget);
        assertEquals("看视频", text(widget, R.id.wel_widget_pop_left_tv_3));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.wel_widget_pop_left_tv_2).getVisibility());
    }

    @Test
    public void withEveryTaskDoneItOffersMoreCoinTasks() throws Exception {
        JSONArray done = new JSONArray()
                .put(new JSONObject().put("id", "1").put("taskName", "签到").put("amount", 100).put("doneStatus", 1));
        WelfareWidgetProvider.updateWelfareTaskInfo(new JSONObject().put("taskList", done).put("cashAmount", 0), false);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        View widget = widgets.getViewFor(widgets.createWidget(WelfareWidgetProvider.class, R.layout.welfare_widget_layout));

        assertEquals("更多", text(widget, R.id.wel_widget_pop_left_tv_0));
        assertEquals("金币任务", text(widget, R.id.wel_widget_pop_left_tv_3));
    }
}
