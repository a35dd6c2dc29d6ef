// Stand-in for the Pangle (bytedance open ad) SDK's ad manager; the app only holds it.
package com.bytedance.sdk.openadsdk;

public class TTAdManager {
}
