/*
 * Two callbacks taking an action code and result, plus two type constants.
 */
package app.bookshelf;

public interface OnEventCallback {
    int TYPE_FIRST = 1;
    int TYPE_SECOND = 2;
    void onEventResult(int action,Object result);
    void onEvent(int action,Object result);
}
