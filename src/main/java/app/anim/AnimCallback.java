/*
 * Callback contract with one no-argument tick notification.
 */
package app.anim;

public interface AnimCallback {

    void onTick();

}
