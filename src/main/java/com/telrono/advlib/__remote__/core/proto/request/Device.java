/*
 * Builds the device section of an ad request as a JSON bean. The constructor reads screen metrics,
 * build properties and identifiers cached in GlobalParams. marshal() refreshes those identifiers
 * and then serializes. The tkid/tuid pair comes from the InnoMain library, and only when
 * isSupportInno finds that class at runtime. Callbacks registered through
 * putExtraDeviceInfoCallback are shared by every instance and add simple-valued keys to each
 * marshalled object.
 */
package com.telrono.advlib.__remote__.core.proto.request;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.inno.innosdk.pb.InnoMain;
import com.telrono.advlib.__remote__.core.SpUtil;
import com.telrono.advlib.__remote__.core.common.GlobalParams;
import com.telrono.advlib.__remote__.core.support.utils.AppContext;
import com.telrono.advlib.__remote__.core.support.utils.MapUtils;
import com.telrono.advlib.__remote__.utils.JSONBeanFrm;
import com.telrono.advlib.__remote__.utils.log.ErrorLogger;
import com.telrono.advlib.__remote__.utils.system.PrivilegeUtil;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class Device extends JSONBeanFrm {

    /**
     * Static, so one registration affects every Device; the copy-on-write list lets callbacks be
     * added while marshal is iterating without a ConcurrentModificationException.
     */
    private static final List<ExtraDeviceInfoCallback> extDeviceInfoList = new CopyOnWriteArrayList<>();

    public List<String> installed_pkgs;

    /**
     * Serializes fillTkidTuid on one instance, so the constructor's call and later marshal calls
     * from other threads do not interleave their reads and writes of id_tkid/id_tuid.
     */
    private final Object stabberLock = new Object();

    private final Object devIdLock = new Object();

    /**
     * These initializers snapshot GlobalParams before the constructor body runs; acquireDeviceID
     * reads the same values again, so later changes to GlobalParams reach the fields.
     */
    public String id_androidid = GlobalParams.androidId;

    public String brand = Build.BRAND;

    public String model = Build.MODEL;

    public String os_version = Build.VERSION.RELEASE;

    public int os_type = 1;

    public String id_mac = GlobalParams.mac;

    public String id_imei = GlobalParams.imei;

    public String id_imei2 = GlobalParams.imei2;

    public String id_meid = GlobalParams.meid;

    public String id_imsi = GlobalParams.imsi;

    public String id_tkid = GlobalParams.tkid;

    public String id_tuid = GlobalParams.tuid;

    public int width;

    public int height;

    public String id_tsid = "";

    public String boot_mark = "";

    public String update_mark = "";

    public String major_uid = "imei";

    /**
     * Stays -1 only until acquireDeviceID copies GlobalParams.iccCount, which the constructor
     * always does.
     */
    public int icc_count = -1;

    public String id_lifetime = GlobalParams.lifetimeId;

    public String id_aisdk = "";

    public String ssid = "";

    public String wifi_mac = "";

    public String rom_version = "";

    public String sys_compiling_time = "";

    /**
     * Serialized under the key priv_level; 1 when PrivilegeUtil reports privilege, otherwise 0.
     */
    @JsonField(fieldname = "priv_level")
    public int privilegeLevel = 0;

    private Context mContext = null;


    public long elapse_time;

    /**
     * Also publishes height, width and density into GlobalParams as a side effect. mContext must
     * be assigned before fillTkidTuid, because InnoMain.loadInfo and loadTuid receive mContext.
     */
    public Device(@NonNull Context context) {
        height = context.getResources().getDisplayMetrics().heightPixels;
        width = context.getResources().getDisplayMetrics().widthPixels;
        GlobalParams.screenHeight = height;
        GlobalParams.screenWidth = width;
        GlobalParams.density = context.getResources().getDisplayMetrics().density;
        mContext = context.getApplicationContext();

        privilegeLevel = PrivilegeUtil.isPrivileged() ? 1 : 0;
        fillTkidTuid();
        acquireDeviceID();
        id_aisdk = GlobalParams.DeviceIds.getAisdkId(context);
        ssid = GlobalParams.DeviceIds.getSsid(mContext);
        wifi_mac = GlobalParams.DeviceIds.getWifiMac(mContext);
        rom_version = Build.MANUFACTURER;
        // Build.TIME is a millisecond count, and the concatenation stores it as a decimal string.
        sys_compiling_time = Build.TIME + "";
        elapse_time = SystemClock.elapsedRealtime();
    }

    /**
     * GlobalParams takes priority for each mark. Only when it is empty is the value loaded from
     * SpUtil and cached back, so later calls skip storage. If neither source has it, the field
     * gets whatever GlobalParams holds.
     */
    private void acquireAliParams() {
        if (TextUtils.isEmpty(GlobalParams.bootMark) && SpUtil.contains("boot_mark")) {
            GlobalParams.bootMark = SpUtil.getString("boot_mark", "");
        }
        boot_mark = GlobalParams.bootMark;
        if (TextUtils.isEmpty(GlobalParams.updateMark) && SpUtil.contains("update_mark")) {
            GlobalParams.updateMark = SpUtil.getString("update_mark", "");
        }
        update_mark = GlobalParams.updateMark;
    }

    private void acquireDeviceID() {
        id_androidid = GlobalParams.androidId;
        id_imei = GlobalParams.imei;
        id_imei2 = GlobalParams.imei2;
        id_imsi = GlobalParams.imsi;
        id_meid = GlobalParams.meid;
        icc_count = GlobalParams.iccCount;
        id_mac = GlobalParams.mac;
        acquireAliParams();
    }


    private void fillTkidTuid() {

        // Without the library the fields keep their earlier values, initially the GlobalParams
        // snapshot.
        if (!isSupportInno()) {
            return;
        }
        synchronized (stabberLock) {
            try {
                String tkid_create = InnoMain.loadInfo(mContext);
                // Empty results never overwrite an existing id. Catching Throwable also covers
                // linkage errors thrown by the library, which are logged rather than propagated.
                if (!TextUtils.isEmpty(tkid_create)) {
                    this.id_tkid = tkid_create;
                    GlobalParams.tkid = tkid_create;
                }
                String tuid = InnoMain.loadTuid(mContext);
                if (!TextUtils.isEmpty(tuid)) {
                    this.id_tuid = tuid;
                    GlobalParams.tuid = tuid;
                }
            } catch (Throwable e) {
                ErrorLogger.logError(this, "TkidError", e);
            }
        }
    }

    /**
     * Static variant using AppContext. It returns null when the library is absent or any call
     * throws; otherwise it returns {tkid, tuid}, with null for an empty value, e.g. an empty tuid
     * gives {tkid, null}.
     */
    public static String[] getTkidTuid() {
        if (!isSupportInno()) {
            return null;
        }
        String[] idset = new String[2];
        try {
            String tkid_create = InnoMain.loadInfo(AppContext.get());
            if (!TextUtils.isEmpty(tkid_create)) {
                idset[0] = tkid_create;
                GlobalParams.tkid = tkid_create;
            }
            String tuid = InnoMain.loadTuid(AppContext.get());
            if (!TextUtils.isEmpty(tuid)) {
                idset[1] = tuid;
                GlobalParams.tuid = tuid;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return idset;
    }

    /**
     * The Boolean cache is tri-state: null means not yet probed. Concurrent first calls may both
     * probe, but both write the same result.
     */
    public static boolean isSupportInno() {
        if (GlobalParams.supportInno != null)
            return GlobalParams.supportInno;

        try {
            Class.forName("com.inno.innosdk.pb.InnoMain");
            GlobalParams.supportInno = true;
            return true;
        } catch (Throwable e) {
            GlobalParams.supportInno = false;
        }
        return false;
    }

    /**
     * Null entries are accepted here and skipped during marshal.
     */
    public static void putExtraDeviceInfoCallback(ExtraDeviceInfoCallback call) {
        extDeviceInfoList.add(call);
    }

    /**
     * Every volatile field is refreshed before super.marshal, so the JSON reflects current values.
     * Extras are put afterwards, so an extra key overrides a same-named field, and a later
     * callback overrides an earlier one. A throwing callback is logged and the remaining callbacks
     * still run.
     */
    @Override
    public JSONObject marshal() {
        fillTkidTuid();
        acquireDeviceID();
        id_aisdk = GlobalParams.DeviceIds.getAisdkId(mContext);
        ssid = GlobalParams.DeviceIds.getSsid(mContext);
        wifi_mac = GlobalParams.DeviceIds.getWifiMac(mContext);
        elapse_time = SystemClock.elapsedRealtime();
        JSONObject js = super.marshal();
        // merge extra info from registered callbacks; only string, number and boolean values are kept
        Iterator<ExtraDeviceInfoCallback> it = extDeviceInfoList.iterator();
        while (it.hasNext()) {
            ExtraDeviceInfoCallback call = it.next();
            if (call == null)
                continue;
            try {
                Map<String, Serializable> map = call.getExtraInfo();
                if (!MapUtils.isEmpty(map)) {
                    Set<String> keys = map.keySet();
                    for (String key : keys) {
                        Serializable obj = map.get(key);
                        if (obj instanceof String ||
                                obj instanceof Number ||
                                obj instanceof Boolean)
                            js.put(key, obj);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
                ErrorLogger.logError(this, "exp_Device_marshal", e);
            }
        }
        return js;
    }


    /**
     * getExtraInfo is called on every marshal; an empty map adds nothing.
     */
    public interface ExtraDeviceInfoCallback {
        Map<String, Serializable> getExtraInfo();
    }


}
