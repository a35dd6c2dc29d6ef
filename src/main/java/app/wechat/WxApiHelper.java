package app.wechat;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Helpers for the WeChat SDK; every check builds a fresh API from the "weixin" app id when the
 * caller passes none.
 */
public class WxApiHelper
{
  public static final int minApiLevel = 553779201;
  public static final String miniProgramPagePath = "/pages/book_detail/book_detail?bookId={bookId}";
  public static final String miniProgramUserName = "gh_000000000000";

  public static final IWXAPI createApi(Context paramContext)
  {
    return WXAPIFactory.createWXAPI(paramContext, SocialPrefs.getAppId(paramContext, "weixin"));
  }

  // The following checks compare against WeChat SDK API version codes.
  public static final boolean isApiLevelSupported(Context paramContext, IWXAPI paramIWXAPI)
  {
    // Uses the literal rather than minApiLevel, so changing the constant does not change this
    // check.
    return (paramIWXAPI == null ? createApi(paramContext) : paramIWXAPI).getWXAppSupportAPI() >= 553779201;
  }

  public static final boolean isMiniProgramSupported(Context paramContext, IWXAPI paramIWXAPI)
  {
    // Mini-program and pay checks use higher thresholds than the base level, so a client can pass
    // isApiLevelSupported yet fail these.
    return (paramIWXAPI == null ? createApi(paramContext) : paramIWXAPI).getWXAppSupportAPI() >= 620756993;
  }

  public static final boolean isPaySupported(Context paramContext, IWXAPI paramIWXAPI)
  {
    return (paramIWXAPI == null ? createApi(paramContext) : paramIWXAPI).getWXAppSupportAPI() >= 570425345;
  }

  public static final boolean isWxAppInstalled(Context paramContext, IWXAPI paramIWXAPI)
  {
    if (paramIWXAPI == null)
      paramIWXAPI = createApi(paramContext);
    return paramIWXAPI != null && paramIWXAPI.isWXAppInstalled();
  }

  public static final IWXAPI registerApp(Context paramContext)
  {
    IWXAPI localIWXAPI = createApi(paramContext);
    // Registers with the same app id the API was created with.
    localIWXAPI.registerApp(SocialPrefs.getAppId(paramContext, "weixin"));
    return localIWXAPI;
  }
}
