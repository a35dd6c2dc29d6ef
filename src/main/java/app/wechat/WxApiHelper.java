/*
 * Builds WeChat SDK API objects using the "weixin" app id from SocialPrefs and answers capability
 * checks against them; each check accepts a null api and then creates a new one from the context.
 */
package app.wechat;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxApiHelper
{
  public static final int minApiLevel = 553779201;
  public static final String miniProgramPagePath = "/pages/book_detail/book_detail?bookId={bookId}";
  public static final String miniProgramUserName = "gh_000000000000";

  public static final IWXAPI createApi(Context context)
  {
    return WXAPIFactory.createWXAPI(context, SocialPrefs.getAppId(context, "weixin"));
  }

  // The following checks compare against WeChat SDK API version codes.
  public static final boolean isApiLevelSupported(Context context, IWXAPI api)
  {
    // The literal equals minApiLevel; the check passes when the installed WeChat reports that
    // version code or a higher one.
    return (api == null ? createApi(context) : api).getWXAppSupportAPI() >= 553779201;
  }

  public static final boolean isMiniProgramSupported(Context context, IWXAPI api)
  {
    return (api == null ? createApi(context) : api).getWXAppSupportAPI() >= 620756993;
  }

  public static final boolean isPaySupported(Context context, IWXAPI api)
  {
    return (api == null ? createApi(context) : api).getWXAppSupportAPI() >= 570425345;
  }

  public static final boolean isWxAppInstalled(Context context, IWXAPI api)
  {
    if (api == null)
      api = createApi(context);
    // Yields false rather than throwing if no api object could be obtained.
    return api != null && api.isWXAppInstalled();
  }

  public static final IWXAPI registerApp(Context context)
  {
    IWXAPI api = createApi(context);
    // Registers the same app id the api was created with.
    api.registerApp(SocialPrefs.getAppId(context, "weixin"));
    return api;
  }
}
