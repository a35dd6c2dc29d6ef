package com.torbedor.iReader.Plug;

import com.torbedor.iReader.plugin.PlatForm;

/**
 * 插件的入口类：宿主先交给它运行环境
 */
public interface IPlug {

    void setPlatform(PlatForm platform);
}
