/*
 * Reads an OAID from a vendor source chosen by the lowercased Build.MANUFACTURER and reports the
 * result through the IGetter callback. One group of manufacturer names goes through a provider
 * class loaded and called by reflection, one name goes through a content provider query, and every
 * other device gets an error callback. Reflection failures are not caught here and propagate to
 * the caller through the throws clause.
 */
package com.torbedor.iReader.app.identity.oaid.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.Method;

public class OAIDFactory {

    private static final String XIAOMI_ID_PROVIDER = "com.android.id.impl.IdProviderImpl";
    private static final String VIVO_OAID_URI = "content://com.vivo.vms.IdProvider/IdentifierId/OAID";

    public static void create(Context context, IGetter getter) throws Exception {
        // A null manufacturer becomes the empty string, which matches no branch and ends in the
        // error callback.
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("xiaomi") || manufacturer.contains("redmi") || manufacturer.contains("blackshark")) {
            // Loading the class, creating it or invoking getOAID can throw; these exceptions reach
            // the caller rather than onOAIDGetError.
            Class<?> providerClass = Class.forName(XIAOMI_ID_PROVIDER);
            Object provider = providerClass.newInstance();
            Method getOAID = providerClass.getMethod("getOAID", Context.class);
            getter.onOAIDGetComplete(manufacturer, (String) getOAID.invoke(provider, context));
        } else if (manufacturer.contains("vivo")) {
            Cursor cursor = context.getContentResolver().query(Uri.parse(VIVO_OAID_URI), null, null, null, null);
            // A null cursor means the provider could not be resolved, so the error callback fires
            // and nothing else runs.
            if (cursor == null) {
                getter.onOAIDGetError(new Exception("vivo oaid provider not found"));
                return;
            }
            try {
                // With no row the lookup still counts as complete and reports a null OAID; only
                // the first row's value column is read.
                String oaid = cursor.moveToNext() ? cursor.getString(cursor.getColumnIndex("value")) : null;
                getter.onOAIDGetComplete(manufacturer, oaid);
            } finally {
                // Closing in finally releases the cursor even if the callback throws.
                cursor.close();
            }
        } else {
            getter.onOAIDGetError(new Exception("no native oaid on " + manufacturer));
        }
    }
}
