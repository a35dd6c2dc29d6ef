package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.HashMap;
import java.util.Map;

public class BehaviorTracker {

    public static void onEvent(String action, String resId, String resName, String blockId, String blockName, String pageType) {
        Map<String, String> params = new HashMap<>();
        params.put("act_type", action);
        params.put("cli_res_id", resId);
        params.put("cli_res_name", resName);
        params.put("block_id", blockId);
        params.put("block_name", blockName);
        params.put("page_type", pageType);
        BEvent.clickEvent(params, false, null);
    }

    public static void reportShow(String resId, String resName) {
        Map<String, String> params = new HashMap<>();
        params.put("cli_res_type", "expose");
        params.put("cli_res_id", resId);
        params.put("cli_res_name", resName);
        BEvent.showEvent(params, false, null);
    }

    public static void onPhoneStatePermissionRequest() {
        BEvent.event("permission_phone_state_request");
    }

    public static void onPhoneStatePermissionResult(boolean granted) {
        BEvent.event("permission_phone_state_result", granted ? "1" : "0");
    }
}
