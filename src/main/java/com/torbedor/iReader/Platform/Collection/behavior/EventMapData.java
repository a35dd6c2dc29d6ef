package com.torbedor.iReader.Platform.Collection.behavior;

import java.util.List;
import java.util.Map;

public class EventMapData {
    public String page_type;
    public String page_name;
    public String page_key;
    public String cli_res_type;
    public String cli_res_name;
    public String cli_res_id;
    public String cli_res_pos;
    public String block_type;
    public String block_name;
    public String block_id;
    public String block_pos;
    public String station_uid;
    public String biz_type;
    public List<ExposeBlock> blocks;
    public Map<String, String> ext;
}
