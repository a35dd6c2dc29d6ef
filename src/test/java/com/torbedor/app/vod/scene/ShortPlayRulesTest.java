/*
 * Plain JUnit tests, with no Robolectric runner, for how server JSON parsed by Gson becomes app
 * models. The first test runs a ContentStore through DataConvert.convertPlayModel and checks the
 * resulting ShortPlaySeries. A billboard_one_feed section splits into one series per play, null
 * plays and sections are skipped, and an empty section is dropped. The second test checks
 * ShortPlayDetailResponsePage: episodes without a play_url are left out of getList, kept episodes
 * take the play's id and name, and getHasNext follows the last order against target_count.
 */
package com.torbedor.app.vod.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.torbedor.app.contentstore.model.remote.ContentStore;
import com.torbedor.app.contentstore.model.remote.DataConvert;
import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage;

import org.junit.Test;

import java.util.List;

import model.ShortPlaySeries;

public class ShortPlayRulesTest {

    @Test
    public void aFeedSectionSplitsIntoOneEntryAPlayAndEmptySectionsAreDropped() {
        // Input: a feed section with plays 1, null, 2; a null section; an empty single section;
        // and a threen section with plays 3 and 4.
        String json = "{\"list\":[{\"title\":\"榜\",\"style\":\"billboard_one_feed\",\"series_list\":[{\"id\":1,\"name\":\"甲\"},null,{\"id\":2,\"name\":\"乙\"}]},"
                + "null,{\"title\":\"空\",\"style\":\"single\",\"series_list\":[]},"
                + "{\"title\":\"三\",\"style\":\"threen\",\"series_list\":[{\"id\":3},{\"id\":4}]}]}";
        ContentStore store = new Gson().fromJson(json, ContentStore.class);
        List<ShortPlaySeries> series = DataConvert.INSTANCE.convertPlayModel(store);
        // The feed section gives 2 entries and the threen section 1, so there are 3; the null and
        // empty sections add none.
        assertEquals(3, series.size());
        assertEquals("甲", series.get(0).getShortPlays().get(0).getName());
        assertEquals("乙", series.get(1).getShortPlays().get(0).getName());
        assertEquals(2, series.get(2).getShortPlays().size());
        // The threen series carries index -1, and its plays, given no episode count, read 0.
        assertEquals(-1, series.get(2).getIndex());
        assertEquals(0, series.get(2).getShortPlays().get(0).getEpisodeCount());
    }

    @Test
    public void episodesWithoutAnAddressAreLeftOutAndThePlayGoesOnWhileTheLastOrderIsShort() {
        // Episode 7002 has no play_url.
        String json = "{\"id\":7,\"name\":\"长夜\",\"current_count\":40,\"target_count\":40,\"episode_list\":["
                + "{\"id\":7001,\"order\":1,\"play_url\":\"http://v/1\"},{\"id\":7002,\"order\":2},{\"id\":7003,\"order\":3,\"play_url\":\"http://v/3\"}]}";
        ShortPlayDetailResponsePage page = new Gson().fromJson(json, ShortPlayDetailResponsePage.class);
        // copy rebuilds the page with the fourth argument set to an empty string and every other
        // field taken from the parsed page.
        page = page.copy(page.getId(), page.getName(), page.getCompleteStatus(), "", page.getStartChargePoint(), page.getEpisodeList(),
                page.getCollect(), page.getVip(), page.getVirtualAccount(), page.getCurrentCount(), page.getTargetCount(),
                page.getFirstTagId(), page.getLimit(), page.getRecordNumber());
        // Of three episodes only orders 1 and 3 have an address, so the list holds two and the
        // second is order 3.
        assertEquals(2, page.getList().size());
        assertEquals(3, page.getList().get(1).getOrder());
        assertEquals(7, page.getList().get(1).getPlayId());
        assertEquals("长夜", page.getList().get(1).getPlayName());
        // The last kept order, 3, is short of target_count 40, so getHasNext is true.
        assertTrue(page.getHasNext());

        String last = "{\"id\":7,\"name\":\"长夜\",\"target_count\":3,\"episode_list\":[{\"id\":7003,\"order\":3,\"play_url\":\"http://v/3\"}]}";
        ShortPlayDetailResponsePage lastPage = new Gson().fromJson(last, ShortPlayDetailResponsePage.class);
        lastPage = lastPage.copy(lastPage.getId(), lastPage.getName(), lastPage.getCompleteStatus(), "", null, lastPage.getEpisodeList(),
                null, null, null, 0, lastPage.getTargetCount(), null, null, null);
        // Here the last order, 3, equals target_count 3, so getHasNext is false.
        assertFalse(lastPage.getHasNext());
    }
}
