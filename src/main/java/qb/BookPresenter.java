/*
 * Static holder for a list mode, set by BookContent, and a progress dialog.
 */
package qb;

import android.app.Dialog;

public class BookPresenter {
    public static int listMode;
    public static Dialog progressDialog;
}
