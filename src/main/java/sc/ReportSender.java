/*
 * Builds report parameter maps and posts them, signed, to the report URL; the numeric overloads
 * send type, page and time fields with an optional resource, and the ReportField overloads copy
 * the caller's values and add the field's enum name.
 */
package sc;

import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;
import com.torbedor.report.report.ReportField;

import java.util.HashMap;
import java.util.Map;

import http.HttpEventListener2;
import s3.RequestSigner;

public class ReportSender {

    public static void report(int typeId, int subTypeId, int pageType, int subPageType, long time) {
        report(typeId, subTypeId, pageType, subPageType, time, null, null);
    }

    public static void report(int typeId, int subTypeId, int pageType, int subPageType, long time,
                              String resource, HttpEventListener2 listener) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("typeId", String.valueOf(typeId));
        params.put("subTypeId", String.valueOf(subTypeId));
        params.put("pageType", String.valueOf(pageType));
        params.put("subPageType", String.valueOf(subPageType));
        params.put("time", String.valueOf(time));
        // A null resource is left out rather than sent.
        if (resource != null) {
            params.put("resource", resource);
        }
        post(params, listener);
    }

    public static void report(ReportField field, Map<String, String> values) {
        send(field, values);
    }

    public static void send(ReportField field, Map<String, String> values) {
        Map<String, String> params = new HashMap<String, String>();
        if (values != null) {
            // Entries with a null key or value are dropped; copying also keeps signing from
            // changing the caller's map.
            for (Map.Entry<String, String> entry : values.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // Put after the copy, so a caller's own field entry is replaced.
        params.put("field", field.name());
        post(params, null);
    }

    private static void post(Map<String, String> params, HttpEventListener2 listener) {
        // Signing hashes every parameter and adds timestamp and sign to this map, so it must
        // follow all other puts.
        RequestSigner.sign(params);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(listener);
        channel.postParams(URL.appendURLParam(URL.URL_REPORT), params);
    }
}
