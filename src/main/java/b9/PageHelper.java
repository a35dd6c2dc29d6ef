package b9;

public class PageHelper {
}
