package w7;

/**
 * A word the server suggests for what the user is typing; searchType is the kind of search it
 * starts.
 */
public class SuggestItem {
    public String name;
    public int searchType;
}
