/*
 * Parses the action object of a deeplink response body into a BookResult holding one immutable
 * Action. Missing fields take fixed defaults, so callers can read the getters without checking the
 * JSON.
 */
package deeplink;

import org.json.JSONObject;

public class BookResult {
    private final Action action;

    public BookResult(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    /**
     * Returns null rather than an empty result when the body is null or has no action object, so
     * callers must check the return value.
     */
    public static BookResult parse(JSONObject body) {
        JSONObject action = body == null ? null : body.optJSONObject("action");
        if (action == null) {
            return null;
        }
        // Defaults: type and data are null, goToBookStoreTab is false and categoryType is 0.
        return new BookResult(new Action(action.optString("type", null), action.optString("data", null),
                action.optBoolean("goToBookStoreTab", false), action.optInt("categoryType", 0)));
    }

    public static class Action {
        private final String type;
        private final String data;
        private final boolean goToBookStoreTab;
        private final int categoryType;

        public Action(String type, String data, boolean goToBookStoreTab, int categoryType) {
            this.type = type;
            this.data = data;
            this.goToBookStoreTab = goToBookStoreTab;
            this.categoryType = categoryType;
        }

        public String getType() {
            return type;
        }

        public String getData() {
            return data;
        }

        public boolean getGoToBookStoreTab() {
            return goToBookStoreTab;
        }

        public int getCategoryType() {
            return categoryType;
        }
    }
}
