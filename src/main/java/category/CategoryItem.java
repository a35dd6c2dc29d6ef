package category;

public class CategoryItem {
    public String categoryName;
    public BookPresenter book;
}
