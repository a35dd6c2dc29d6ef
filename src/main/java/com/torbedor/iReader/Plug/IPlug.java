/*
 * Contract for a plug that is handed its PlatForm instance through a setter.
 */
package com.torbedor.iReader.Plug;

import com.torbedor.iReader.plugin.PlatForm;

public interface IPlug {

    void setPlatform(PlatForm platform);
}
