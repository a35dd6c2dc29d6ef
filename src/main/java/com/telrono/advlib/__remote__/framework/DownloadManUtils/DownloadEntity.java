/*
 * Bean serialized by JSONBeanFrm that records one apk download: source URL, download key, file
 * name and storage path, package and app name, logo, size, md5 checksum, status and last time. The
 * MAP_KEY constants are static string keys annotated with marshallable = false, which sets them
 * apart from the public instance fields that make up the bean's data.
 */
package com.telrono.advlib.__remote__.framework.DownloadManUtils;

import com.telrono.advlib.__remote__.utils.JSONBeanFrm;

import java.util.Map;

public class DownloadEntity extends JSONBeanFrm {
    @JSONBeanFrm.BeanField(marshallable = false)
    public static final String MAP_KEY_ACTIVATION_URL = "MAP_KEY_ACTIVATION_URL";
    @JSONBeanFrm.BeanField(marshallable = false)
    public static final String MAP_KEY_COIN = "MAP_KEY_COIN";
    @JSONBeanFrm.BeanField(marshallable = false)
    public static final String MAP_KEY_COIN_TYPE = "MAP_KEY_COIN_TYPE";
    @JSONBeanFrm.BeanField(marshallable = false)
    public static final String MAP_KEY_DOWNLOAD_START_SOURCE = "MAP_KEY_DOWNLOAD_START_SOURCE";
    @JSONBeanFrm.BeanField(marshallable = false)
    public static final String MAP_KEY_FEATURE_ID = "MAP_KEY_FEATURE_ID";
    @JSONBeanFrm.BeanField(marshallable = false)
    public static final String MAP_KEY_IDEA_ID = "MAP_KEY_IDEA_ID";
    @JSONBeanFrm.BeanField(marshallable = false)
    public static final String MAP_KEY_INSTALL_ATTR = "MAP_KEY_INSTALL_ATTR";
    @JSONBeanFrm.BeanField(marshallable = false)
    public static final String MAP_KEY_MEMBER_ID = "MAP_KEY_MEMBER_ID";
    @JSONBeanFrm.BeanField(marshallable = false)
    public static final String MAP_KEY_PLAY_TYPE = "MAP_KEY_PLAY_TYPE";
    @JSONBeanFrm.BeanField(marshallable = false)
    public static final String MAP_KEY_SEARCH_ID = "MAP_KEY_SEARCH_ID";
    public String appName;
    public long contentLength;
    /**
     * Wildcard-typed map; nothing in this class checks its key or value types.
     */
    public Map<?, ?> customMap;
    public String downloadKey;
    public String downloadUrl;
    public String fileName;
    public long lastTimeMillis;
    public String logoUrl;
    public String md5;
    public String packageName;
    /**
     * Plain int status; this class defines no codes for it.
     */
    public int status;
    public String storagePath;
}
