/*
 * Runs one fee query for a ClubFeeRequest. Single requests of most actions are first served from a
 * locally saved album asset. Otherwise the request is posted to the batch-fee URL, and the reply
 * is parsed into a ClubFeeBean by handleFeeResponse. Depending on the reply's status, the action
 * and the key, that step plays audio through FeeManager, saves a fresh asset, stops loading, or
 * follows up with sendOrderRequest using the order URL from the reply. The request's isCanceled
 * flag is checked before any network work and again after parsing.
 */
package com.torbedor.iReader.voice.fee;

import android.accounts.NetworkErrorException;
import android.os.Bundle;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.logic.AlbumAssetLoader;
import com.torbedor.iReader.core.download.logic.DownloadManager;
import com.torbedor.iReader.core.fee.FeeHelper;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.JsonUtil2;
import com.torbedor.iReader.voice.VoiceLogger;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;
import com.torbedor.iReader.voice.entity.ClubFeeBean;
import http.HttpEvent;
import com.torbedor.net.HttpChannel;
import http.HttpEventListener2;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeQueryTask implements Runnable {
    /**
     * Sent as the fromType parameter for batch requests; SINGLE_TYPE is the fallback for single
     * requests with no mFromPage.
     */
    public static final String BATCH_TYPE = "batch";

    /**
     * AUTO_BUY_OFF and AUTO_BUY_ON are the values sent in the autoBuy query parameter.
     */
    public static final int AUTO_BUY_OFF = 0;

    public static final int AUTO_BUY_ON = 1;

    public static final int PREVIEW_NO = 0;

    public static final int PREVIEW_YES = 1;

    public static final int AUTO_BUY_DEFAULT = 1;

    public static final String SINGLE_TYPE = "single";

    /**
     * Supplies every field used to build the query; handleFeeResponse also writes isPreview back
     * onto it.
     */
    private ClubFeeRequest request;

    public FeeQueryTask(ClubFeeRequest r) {
        request = r;
    }

    @Override
    public void run() {
        // A null or canceled request returns before any lookup, so FeeManager gets no callback for
        // it.
        if (request == null || request.isCanceled) {
            return;
        }

        // Single requests of these actions may be served from the locally saved asset
        if (!request.isBatch
                && request.action != 0
                && request.action != 7
                && request.action != 9) {
            // The saved asset is keyed by book id and first chapter id. A valid one plays straight
            // away with no network call, which is why handleFeeResponse saves single-request
            // assets.
            AlbumAssetLoader assetLoader = DownloadManager.getInstance().getLoader(request.type);
            AlbumAssetBean assetBean = assetLoader.getAlbumAsset(request.bookId,
                    request.getFirstChapterId());
            if (assetBean != null && assetBean.isValid()) {
                FeeManager.getInstance().playAudio(request.key, assetBean.mUrl, assetBean.mToken,
                        assetBean.mTokenType, false, null, assetBean.mQuality);
                return;
            }
        }


        HttpChannel channel = new HttpChannel();

        // The per-book auto-buy setting is used unless action is 4. Action 4 forces it off and
        // also leaves the autoBuy parameter out of the URL below.
        int buysetting = FeeHelper.isAutoBuy(request.bookId) ? AUTO_BUY_ON : AUTO_BUY_OFF;
        if (request.action == 4) {
            buysetting = AUTO_BUY_OFF;
        }
        // The action parameter carries request.key, not the numeric request.action. For example, a
        // single request with an empty mFromPage sends fromType=single, and any batch request
        // sends fromType=batch.
        final StringBuilder builder = new StringBuilder(URL.appendURLParam(URL.URL_VOICE_BATCH_FEE));
        builder.append("&reqType=");
        builder.append(request.type);
        builder.append("&id=");
        builder.append(request.bookId);
        builder.append("&action=");
        builder.append(request.key);
        builder.append("&fromType=");
        builder.append(request.isBatch ? BATCH_TYPE : (TextUtils.isEmpty(request.mFromPage) ? SINGLE_TYPE : request.mFromPage));
        builder.append("&plug=");
        builder.append(PluginManager.getBookStoreVersion());
        if (request.action != 4) {
            builder.append("&autoBuy=");
            builder.append(buysetting);
        }

        // The POST body comes from the encoder with a final argument of 0; the same string is kept
        // for error reports.
        final String postData = FeeRequestEncoder.buildPostData(request.type, request.bookId, request.chapterId, request.isBatch, 0);

        byte[] data = postData.getBytes();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent channel, int event, Object msg) {
                // 5: response received, 0: network error
                switch (event) {
                    case 5:
                        VoiceLogger.log("fee query success");
                        String strMsg = (String) msg;
                        // The URL and post data are passed along only so a parse failure can
                        // report them.
                        handleFeeResponse(request, strMsg, builder.toString(), postData);
                        break;
                    case 0:
                        // A network failure is reported against request.key with a localized
                        // message.
                        FeeManager.getInstance().reportError(request.key, new NetworkErrorException(APP
                                .getString(R.string.online_net_error_tip)));
                        break;

                    default:
                        break;
                }
            }
        });
        // Sends the built URL with the encoded body. Its outcome arrives only through the listener
        // above.
        channel.getUrlStringSync(builder.toString(), data);
    }

    /**
     * Turns the fee reply into one outcome for request.key: play, save and play, order, login,
     * stop loading or error. JSONCodeException and JSONException take separate recovery paths
     * below.
     */
    private void handleFeeResponse(ClubFeeRequest request, String strMsg, String url, String postData) {
        try {
            ClubFeeBean feeBean = JsonUtil2.fromJson(strMsg, ClubFeeBean.class);
            if (feeBean != null && request != null) {
                // "Y" sets isPreview true, and any other value sets it false. This is written
                // before the cancel check, so even a canceled request records it.
                request.isPreview = "Y".equals(feeBean.isPreview);
            }

            if (request.isCanceled) {
                return;
            }
            // The callback gets the parsed bean before any status handling.
            if (request.callback instanceof AbsClubFeeCallback) {
                ((AbsClubFeeCallback)request.callback).processTingAssets(feeBean);
            }

            // For action 7 the callback may consume the result. If it doesn't, a valid saved asset
            // is played with playAudioDetailed. With neither, control falls through to the status
            // checks.
            if (request.callback instanceof AbsClubFeeCallback && (request.action == 7)) {
                if (((AbsClubFeeCallback) request.callback).processResult(feeBean)) {
                    return;
                }
                AlbumAssetLoader assetLoader = DownloadManager.getInstance().getLoader(request.type);
                AlbumAssetBean assetBean = assetLoader.getAlbumAsset(request.bookId,
                        request.getFirstChapterId());
                if (assetBean != null && assetBean.isValid()) {
                    FeeManager.getInstance().playAudioDetailed(request.key, assetBean.mUrl, assetBean.mToken,
                            assetBean.mTokenType,
                            false, null, true, assetBean.mStatus, assetBean.mQuality);
                    return;
                }
            }

            // Any status other than 3 uses the reply's download info. Status 3 goes to the order
            // or stop branch.
            if (feeBean.mStatus != 3) {
                // Keys containing "buy" play with empty URL, token and token type, with the flag
                // set to true and quality taken from the reply.
                if (request.key.contains("buy")) {
                    FeeManager.getInstance().playAudio(request.key, "", "",
                            "",
                            true, null, feeBean.mDownloadInfo.isHighQuality);
                    return;
                }
                // The asset is built from the reply and keyed like the lookup in run().
                final AlbumAssetBean albumAsset = new AlbumAssetBean();
                albumAsset.mAlbumId = request.bookId;
                albumAsset.mAudioId = request.getFirstChapterId();
                albumAsset.mType = request.type;
                albumAsset.mToken = feeBean.mDownloadInfo.mToken;
                albumAsset.mUrl = feeBean.mDownloadInfo.mDownloadUrl;
                albumAsset.mQuality = feeBean.mDownloadInfo.isHighQuality;
                albumAsset.mStatus = feeBean.mStatus;
                albumAsset.mTokenType = feeBean.mDownloadInfo.mType;
                albumAsset.mVipCode = feeBean.mDownloadInfo.mVipCode;
                albumAsset.mDrmStatus = feeBean.mDownloadInfo.mDrmStatus;
                // Batch requests play the reply's URL directly. They skip the validity check, and
                // nothing is saved.
                if (request.isBatch) {
                    FeeManager.getInstance().playAudio(request.key, feeBean.mDownloadInfo.mDownloadUrl,
                            feeBean.mDownloadInfo.mToken, albumAsset.mTokenType,
                            false, null, albumAsset.mQuality);
                } else {
                    // A single request whose asset fails isValid is reported as an error. A valid
                    // one is saved first, so the next run() for the same book and first chapter
                    // can skip the network.
                    if (!albumAsset.isValid()) {
                        FeeManager.getInstance().reportError(request.key, new Exception("数据缺失关键属性"));
                    } else {
                        DownloadManager.getInstance().getLoader(request.type).saveAlbumAsset(albumAsset);

                        FeeManager.getInstance().playAudioDetailed(request.key, feeBean.mDownloadInfo.mDownloadUrl,
                                feeBean.mDownloadInfo.mToken, albumAsset.mTokenType,
                                false, null, false, albumAsset.mStatus, albumAsset.mQuality);
                    }
                }

            } else {


                // With status 3, actions 2, 6 and 9 only stop loading. Every other action places
                // an order using feeBean.mOrderInfo.
                if (request.action == 2
                        || request.action == 6
                        || request.action == 9) {
                    FeeManager.getInstance().stopLoading(request.key);
                } else {
                    sendOrderRequest(request, feeBean);
                }
            }
        } catch (JSONCodeException e) {
            // For action 7 a status-3 bean is built from the raw reply's body object so the
            // callback can still see preview fields. If that parse fails, the fields keep their
            // defaults.
            if (request.callback instanceof AbsClubFeeCallback && (request.action == 7)) {

                ClubFeeBean feeBean = new ClubFeeBean();
                feeBean.mStatus = 3;

                try {
                    JSONObject responseObject = (new JSONObject(strMsg)).optJSONObject("body");

                    feeBean.preAudioUrl = responseObject.optString("preAudioUrl");
                    feeBean.isPreview = responseObject.optString("isPreview");
                    feeBean.audioDuration = responseObject.optInt("audioDuration");
                    feeBean.preAudioDuration = responseObject.optInt("preAudioDuration");
                } catch (Exception ee) {
                    e.printStackTrace();
                }
                if (((AbsClubFeeCallback) request.callback).processResult(feeBean)) {
                    return;
                }
                // If the callback declines, a valid saved asset is played as in run().
                AlbumAssetLoader assetLoader = DownloadManager.getInstance().getLoader(request.type);
                AlbumAssetBean assetBean = assetLoader.getAlbumAsset(request.bookId,
                        request.getFirstChapterId());
                if (assetBean != null && assetBean.isValid()) {
                    FeeManager.getInstance().playAudio(request.key, assetBean.mUrl, assetBean.mToken,
                            assetBean.mTokenType,
                            false, null, assetBean.mQuality);
                    return;
                }
            }
            e.printStackTrace();
            // Code 50000 triggers a login request unless the action is 2, 9 or 6. Every other case
            // ends with stopLoading.
            if (e.mCode == 50000) {
                if (request.action != 2
                        && request.action != 9
                        && request.action != 6) {
                    Bundle bundle = new Bundle();
                    bundle.putString("loginTriggerPosition", "听书付费章节");
                    FeeManager.getInstance().requestLogin(request, bundle);
                    return;
                }
            }
            FeeManager.getInstance().stopLoading(request.key);
        } catch (JSONException e) {
            // A parse failure is reported with the URL, the raw reply and the post data, then
            // surfaced as an error for request.key.
            HashMap<String, String> params = new HashMap<>();
            params.put("url", url);
            params.put("net_result", strMsg);
            params.put("post_data", postData);
            PluginRely.reportCustomErr("解析异常", "audio_book_order_error", e, params);
            e.printStackTrace();
            FeeManager.getInstance().reportError(request.key, e);
        }
    }

    /**
     * Places the order at the URL from feeBean.mOrderInfo, passed through appendURLParamNoSign and
     * sent with no body. The reply and that URL go to FeeManager.handleOrderResult.
     */
    private void sendOrderRequest(final ClubFeeRequest request,
                                  final ClubFeeBean feeBean) {
        final String url = URL.appendURLParamNoSign(feeBean.mOrderInfo.mUrl);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new HttpEventListener2() {
            @Override
            public void onHttpEvent(HttpEvent channel, int event, Object msg) {
                // 5: response received, 0: network error
                switch (event) {
                    case 5:
                        String strMsg = (String) msg;
                        FeeManager.getInstance().handleOrderResult(request, url, strMsg);
                        break;
                    case 0:
                        FeeManager.getInstance().reportError(request.key, new NetworkErrorException(APP
                                .getString(R.string.online_net_error_tip)));
                        break;

                    default:
                        break;
                }
            }
        });
        channel.getUrlStringSync(url);
    }
}
