/*
 * Plain record pairing a name with an integer search type.
 */
package w7;

public class SuggestItem {
    public String name;
    public int searchType;
}
