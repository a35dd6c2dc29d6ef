package category;

/**
 * A book of the categories the user picked, with the category it came from.
 */
public class CategoryItem {
    public String categoryName;
    public BookPresenter book;
}
