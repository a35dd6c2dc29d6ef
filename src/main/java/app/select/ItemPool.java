/*
 * Holds items parsed from a server JSON response and picks one for a given scene. parse takes the
 * body.data array only when the response code is 0 and keeps each entry that Item.parse accepts.
 * select keeps the items that have a quote for the scene and are under their frequency limit, then
 * narrows them to the first positive group after sorting. It finishes with a weighted random pick,
 * falling back to all candidates when no group applies.
 */
package app.select;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ads.AdStatistics;
import app.util.Clock;

public class ItemPool {

    public static final String KEY_NAME = "Key";

    public static final String DATA_NAME = "Data";

    public static final String BODY_NAME = "body";

    public static final String CODE_NAME = "code";

    public static final String DATA_ARRAY_NAME = "data";

    public List<Item> items;

    public ItemPool() {
        items = new ArrayList<Item>();
    }

    /**
     * Returns null for an empty string, a non-zero code, a missing or empty array, or any
     * exception; a returned pool can still be empty if every entry fails Item.parse.
     */
    public static ItemPool parse(String jsonString) {

        try {
            JSONArray dataArray = extractDataArray(jsonString);
            if (dataArray == null || dataArray.length() <= 0) {
                return null;
            }

            ItemPool pool = new ItemPool();
            for (int i = 0; i < dataArray.length(); ++i) {
                JSONObject jobj = dataArray.optJSONObject(i);
                Item item = Item.parse(jobj);
                if (item != null) {
                    pool.items.add(item);
                }
            }

            return pool;
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * Expects a shape like {"code":0,"body":{"data":[...]}}; a missing key throws inside the try
     * and yields null.
     */
    public static JSONArray extractDataArray(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject jObj = new JSONObject(jsonString);
            int code = jObj.getInt(CODE_NAME);
            if (code != 0) {
                return null;
            }

            JSONObject body = jObj.getJSONObject(BODY_NAME);
            return body.getJSONArray(DATA_ARRAY_NAME);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Sums the weights, falls back to a uniform pick when the sum is 0, and otherwise subtracts
     * each weight from a random v in [0, sum). With weights 2, 0 and 3 and v = 3: 3-2 = 1, 1-0 =
     * 1, 1-3 = -2, so the third is picked. A zero-weight entry is never chosen when the sum is
     * positive.
     */
    private Candidate pickWeighted(List<Candidate> candidates) {
        int count = candidates.size();
        Random random = new Random();

        int weightSum = 0;
        for (int i = 0; i < count; ++i) {
            weightSum += candidates.get(i).getQuote().getRule().getWeight();
        }
        if (weightSum == 0) {
            return candidates.get(random.nextInt(count));
        }

        int v = random.nextInt(weightSum);
        for (int i = 0; i < count; ++i) {
            v -= candidates.get(i).getQuote().getRule().getWeight();
            if (v < 0) {
                return candidates.get(i);
            }
        }

        return null;
    }

    /**
     * Sorts the caller's list in place by Candidate's ordering, skips groups of 0 or less, and
     * collects the first positive group until a different positive group appears. Sorted groups
     * [0, 2, 2, 0, 3] give the two group-2 entries.
     */
    private List<Candidate> filterTopGroup(List<Candidate> candidates) {
        Collections.sort(candidates);

        List<Candidate> selected = new ArrayList<Candidate>();
        int currGroup = 0;
        for (int i = 0; i < candidates.size(); ++i) {
            Candidate candidate = candidates.get(i);
            int group = candidate.getQuote().getRule().getGroup();
            if (group > 0) {
                if (currGroup == 0) {
                    selected.add(candidate);
                    currGroup = group;
                } else {
                    if (currGroup == group) {
                        selected.add(candidate);
                    } else {
                        break;
                    }
                }
            }
        }

        return selected;
    }

    public Candidate select(String scene) {
        if (items == null) {
            return null;
        }

        FrequencyLimiter limiter = AdStatistics.getInstance()
                .getFrequencyLimiter();

        List<Candidate> selected = new ArrayList<Candidate>();
        long now = Clock.now();
        for (int i = 0; i < items.size(); ++i) {
            Item item = items.get(i);
            if (item != null) {
                Quote quote = item.getQuote(scene);
                if (quote != null) {
                    // Items are filtered only when the quote is limited and a limiter exists; a
                    // count or limit of 0 never filters, so a count of 3 against a limit of 3 is
                    // skipped but a limit of 0 is not.
                    if (quote.isLimited() && limiter != null) {
                        int showCount = limiter.count(now, item.getKey(), scene);
                        int showLimit = quote.getFrequencyRule().getLimit();
                        if (showCount != 0 && showLimit != 0
                                && showCount >= showLimit) {
                            continue;
                        }
                    }

                    selected.add(new Candidate(item, quote));
                }
            }
        }

        if (selected.isEmpty()) {
            return null;
        }

        // filterTopGroup reorders selected in place, so the fallback pick works over the sorted
        // list.
        List<Candidate> topGroup = filterTopGroup(selected);
        if (!topGroup.isEmpty()) {
            return pickWeighted(topGroup);
        } else {
            return pickWeighted(selected);
        }
    }

    /**
     * Never returns null; an empty list is returned when items is null or none are active.
     */
    public List<Item> getActiveItems() {
        List<Item> activeItems = new ArrayList<Item>();

        if (items == null) {
            return activeItems;
        }

        for (int i = 0; i < items.size(); ++i) {
            Item item = items.get(i);
            if (item != null) {
                if (item.isActive()) {
                    activeItems.add(item);
                }
            }
        }

        return activeItems;
    }
}
