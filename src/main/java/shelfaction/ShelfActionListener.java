/*
 * Lets shelf code ask its host whether the login guide is showing.
 */
package shelfaction;

public interface ShelfActionListener {

    boolean isLoginGuideShowing();
}
