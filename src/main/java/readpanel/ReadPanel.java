/*
 * Declares two methods with empty bodies, so calling them changes nothing.
 */
package readpanel;

public class ReadPanel {

    public void setBookId(String bookId) {
    }

    public void refreshTheme() {
    }
}
