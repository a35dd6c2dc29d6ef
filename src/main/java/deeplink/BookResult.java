package deeplink;

import org.json.JSONObject;

/**
 * The server's answer to the first-start link request: the action to take (open an activity
 * page "act", put a book on the shelf "bk", or the welfare page "free") and its data.
 */
public class BookResult {
    private final Action action;

    public BookResult(Action action) {
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    /**
     * The result in the answer's body ({"action": {...}}), or null when it holds none.
     */
    public static BookResult parse(JSONObject body) {
        JSONObject action = body == null ? null : body.optJSONObject("action");
        if (action == null) {
            return null;
        }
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

        /**
         * The reading category the link belongs to (1 boy, 3 girl), 0 for none.
         */
        public int getCategoryType() {
            return categoryType;
        }
    }
}
