// Stand-in for the telrono ad SDK's banner manager; it holds no banners.
package com.telrono.advlib.__remote__.ui.banner.core.manager;

public class BannerManager {
    public static void destroy() {
    }
}
