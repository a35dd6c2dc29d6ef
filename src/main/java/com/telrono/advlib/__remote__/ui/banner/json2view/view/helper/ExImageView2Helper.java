/*
 * Configures an ExImageView2 from its IExImageView2 description and then loads its image. The data
 * string picks the source: a direct http URL, a material field (url, logo_url, app_logo), an
 * ext_urls entry by index, a field of another ad by bracketed index, or a random icon. Radius and
 * clip settings are applied before the image loads, because the loaders read the view's radius.
 * RandomIconFactory keeps static, process-wide state that records which icons each search id has
 * already received.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;
import com.telrono.advlib.__remote__.ui.banner.core.common.util.AdsObjectUtils;
import com.telrono.advlib.__remote__.ui.banner.core.common.util.StyleValueUtils;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IExImageView2;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview.ExImageView2;
import com.telrono.advlib.__remote__.utils.report.ExceptionReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import imageloader.ClipPointsTransformation;
import imageloader.ImageLoader;
import imageloader.RoundCornerTransformation;
import imageloader.Transformation;

public class ExImageView2Helper extends ViewHelper {
    public ExImageView2 exImageView;
    public IExImageView2 iView;

    /**
     * The icon list and per-search-id usage map are static, so they are shared by every helper
     * instance.
     */
    public static class RandomIconFactory {
        public static final String BASE_ICON_URL = "https://cdn.adres.example/nsdk/res/imgstatic/r_icon_%s.jpg";
        public static final int R_ICON_COUNT = 20;
        public static Random random = new Random();
        public static HashMap<String, ArrayList<String>> searchIdIconUrlsMap = new HashMap();
        public static ArrayList<String> iconUrls = new ArrayList();

        static {
            // Builds 20 icon URLs with a two-digit, zero-padded number: 1 becomes "01" and 12
            // stays "12".
            for (int i = 1; i <= 20; i++) {
                String str;
                if (i < 10) {
                    str = "0".concat(String.valueOf(i));
                } else {
                    str = String.valueOf(i);
                }
                iconUrls.add(String.format(BASE_ICON_URL, new Object[]{str}));
            }
        }

        // Picks an icon not yet handed out for this search id; the record is dropped once maxCount icons were used.
        public static String randomIconUrl(String searchId, int maxCount) {
            // The list is cloned so that discarding already-used candidates never shrinks the
            // shared list. For example, with maxCount 3, the third distinct icon for a search id
            // removes its record, so the next call starts over.
            ArrayList candidates = (ArrayList) iconUrls.clone();
            String iconUrl = "";
            while (candidates.size() >= 1) {
                int nextInt = random.nextInt(candidates.size());
                iconUrl = (String) candidates.get(nextInt);
                if (!searchIdIconUrlsMap.containsKey(searchId)) {
                    ArrayList<String> newUrls = new ArrayList<>();
                    newUrls.add(iconUrl);
                    searchIdIconUrlsMap.put(searchId, newUrls);
                    break;
                }
                ArrayList<String> usedUrls = searchIdIconUrlsMap.get(searchId);
                if (!usedUrls.contains(iconUrl)) {
                    usedUrls.add(iconUrl);
                    if (usedUrls.size() >= maxCount) {
                        searchIdIconUrlsMap.remove(searchId);
                    }
                    break;
                } else {
                    candidates.remove(nextInt);
                }
            }
            return iconUrl;
        }
    }

    public ExImageView2Helper(IView iView, View view) {
        super(iView, view);
        this.exImageView = (ExImageView2) view;
        this.iView = (IExImageView2) iView;
    }

    private void setAdsObject() {
        this.exImageView.setmAdsObject(this.iView.getAdsObject());
    }

    private void setAutoPlay() {
        String autoPlay = this.iView.getAutoPlay();
        // Playback is turned off only when autoPlay is set and is not "true"; Boolean.valueOf
        // ignores case.
        if (!(TextUtils.isEmpty(autoPlay) || Boolean.valueOf(autoPlay).booleanValue())) {
            this.exImageView.playSetting(false, false);
        }
    }

    private void setCircleBorderImage(String url) {
        ImageLoader.getInstance().load(url).into((ImageView) this.view);
    }

    private void setCircleOutBorder() {
        try {
            // Expects "color@width". For example, "#FFFFFF@2" gives colour "#FFFFFF" and width
            // 2.0. A null value or a bad width throws, which disables the border.
            String[] split = this.iView.getCircleOutBorder().split("@");
            if (split != null && split.length == 2) {
                this.exImageView.setEnableCircleBorder(true);
                this.exImageView.setCircleOutborderColor(split[0]);
                this.exImageView.setCircleOutborderWidth(Float.valueOf(split[1]));
            }
        } catch (Exception e) {
            this.exImageView.setEnableCircleBorder(false);
        }
    }

    /**
     * Uses a clip-points transformation when the material has at least four points. That is
     * replaced by a round-corner one when clip-canvas is disabled and the view radius is positive.
     * Otherwise no transformation is passed. Any error while choosing is reported, and the image
     * still loads.
     */
    private void setCutImageWithRoundCorner(String url) {
        Transformation<Bitmap> transformation = null;
        try {
            List list = this.iView.getAdsObject().getNativeMaterial().img_clip_points;
            if (list != null && list.size() >= 4) {
                transformation = new ClipPointsTransformation((Integer[]) list.toArray(new Integer[0]));
            }
            if (StyleValueUtils.parseBoolean(this.iView.getDisableClipCanvas()) && ((ExImageView2) this.view).getRadius() > 0.0f) {
                transformation = new RoundCornerTransformation(((ExImageView2) this.view).getRadius());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ExceptionReporter.report(this, "exp_ExImageView2Helper", e);
        }
        ImageLoader.getInstance().load(url).setGray(StyleValueUtils.parseBoolean(this.iView.getGrayImage())).transform(transformation).into((ImageView) this.view);
    }

    private void setDisableClipcanvas() {
        try {
            this.exImageView.setDisableClipcanvas(StyleValueUtils.parseBoolean(this.iView.getDisableClipCanvas()));
        } catch (Throwable e) {
        }
    }

    private void setExcludeCorner() {
        String excludeCorner = ((IExImageView2) this.baseView).getExcludeCorner();
        if (!TextUtils.isEmpty(excludeCorner)) {
            try {
                ((ExImageView2) this.view).setExcludeCorner(Integer.parseInt(excludeCorner));
            } catch (NumberFormatException e) {
                ExceptionReporter.report(getClass(), "NumberFormatException_ExImageView2Helper_setExcludeCorner", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Forms like "url[2]" split into the name "url" and index 2. The method then recurses with the
     * ad at that index in the base ads object. Names containing ext_urls are excluded and handled
     * below.
     */
    private void setImage(AdsObject adsObject, String data) {
        if (TextUtils.isEmpty(data) || adsObject == null || adsObject.native_material == null) {
            // Without an ad object or native material, only a direct http URL can still be loaded.
            if (!TextUtils.isEmpty(data) && data.startsWith("http")) {
                setImageWithRoundCorner(data);
            }
        } else if (!data.contains("ext_urls") && data.contains("[") && data.contains("]")) {
            try {
                String name = data.substring(0, data.indexOf("["));
                int index = Integer.parseInt(data.substring(data.indexOf("[") + 1, data.indexOf("]")));
                setImage(AdsObjectUtils.getAdsObjectAt(this.baseView.getAdsObject(), index), name);
            } catch (Exception e) {
                ExceptionReporter.report(getClass(), "exp_ExImageView2Helper_setImage", e);
                e.printStackTrace();
            }
        } else if (data.equals("url")) {
            // For ad type 4 with a non-empty logo, the logo is used. Otherwise the material URL is
            // used, falling back to the description's default URL only when the material URL is
            // empty.
            if (adsObject.getAdType() == 4 && !adsObject.getLogoUrl().isEmpty()) {
                setCutImageWithRoundCorner(adsObject.getLogoUrl());
            } else {
                String url = adsObject.native_material.url;
                String defaultUrl = ((IExImageView2) this.baseView).getDefaultUrl();
                setCutImageWithRoundCorner(TextUtils.isEmpty(url) && !TextUtils.isEmpty(defaultUrl) ? defaultUrl : url);
            }
        } else if (data.equals("logo_url")) {
            setCutImageWithRoundCorner(adsObject.getLogoUrl());
        } else if (data.equals("app_logo")) {
            if (TextUtils.isEmpty(adsObject.native_material.app_logo)) {
                String defaultUrl = ((IExImageView2) this.baseView).getDefaultUrl();
                if (TextUtils.isEmpty(defaultUrl)) {
                    // With no app logo and no default URL, the view collapses to 1 pixel wide with
                    // zero margins and is made invisible, so it takes no space in the row.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.view.getLayoutParams();
                    layoutParams.width = 1;
                    layoutParams.rightMargin = 0;
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = 0;
                    layoutParams.bottomMargin = 0;
                    this.view.setLayoutParams(layoutParams);
                    this.view.setVisibility(View.INVISIBLE);
                } else {
                    setImageWithRoundCorner(defaultUrl);
                }
            } else {
                setImageWithRoundCorner(adsObject.native_material.app_logo);
            }
        } else if (data.startsWith("ext_urls")) {
            String indexText = data.replace("ext_urls", "").replace("[", "").replace("]", "");
            try {
                // "ext_urls[1]" becomes index 1; an index beyond the list hides the view.
                int index = Integer.parseInt(indexText);
                List<String> extUrls = adsObject.native_material.ext_urls;
                if (extUrls != null && index >= 0 && index < extUrls.size()) {
                    this.view.setVisibility(View.VISIBLE);
                    setImageWithRoundCorner(extUrls.get(index));
                } else {
                    this.view.setVisibility(View.INVISIBLE);
                }
            } catch (NumberFormatException e) {
                ExceptionReporter.report(getClass(), "NumberFormatException_ExImageView2Helper_setImage", e);
                e.printStackTrace();
            }
        } else if (data.startsWith("randomIcon")) {
            // "randomIcon@3" picks an icon for the ad's search id with a maxCount of 3.
            String[] split = data.split("@");
            if (split != null && split.length == 2) {
                setCircleBorderImage(RandomIconFactory.randomIconUrl(adsObject.search_id, Integer.parseInt(split[1])));
            }
        } else if (data.startsWith("http")) {
            setImageWithRoundCorner(data);
        }
    }

    /**
     * The corner radius stays 0 unless clip-canvas is disabled and the view already has a positive
     * radius.
     */
    private void setImageWithRoundCorner(String url) {
        float radius = 0.0f;
        if (StyleValueUtils.parseBoolean(this.iView.getDisableClipCanvas()) && ((ExImageView2) this.view).getRadius() > 0.0f) {
            radius = ((ExImageView2) this.view).getRadius();
        }
        ImageLoader.getInstance().load(url).setGray(StyleValueUtils.parseBoolean(this.iView.getGrayImage())).transform(new RoundCornerTransformation(radius)).into((ImageView) this.view);
    }

    private void setRadius() {
        String radius = this.baseView.getRadius();
        if (!TextUtils.isEmpty(radius)) {
            try {
                ((ExImageView2) this.view).setRadius(StyleValueUtils.parseFloat(radius));
            } catch (NumberFormatException e) {
                ExceptionReporter.report(getClass(), "NumberFormatException_ExImageView2Helper_setRadius", e);
                e.printStackTrace();
            }
        }
    }

    private void setScaleType() {
        String scaleType = this.iView.getScaleType();
        if (!TextUtils.isEmpty(scaleType)) {
            this.exImageView.setScaleType(ImageViewHelper.formatScaleType(scaleType));
        }
    }

    @Override
    public void setViewProperties() {
        super.setViewProperties();
        // setRadius must run before setImage, because both image loaders read the view's radius.
        setAdsObject();
        setRadius();
        setAutoPlay();
        setExcludeCorner();
        setScaleType();
        setAutoFitHeight();
        setDisableClipcanvas();
        setCircleOutBorder();
        setImage(this.baseView.getAdsObject(), this.baseView.getData());
    }
}
