/*
 * Applies JSON-described properties to a rating widget: after the inherited view setup it reads
 * the stroke width, gradient colors and grade from the rating description and pushes them onto the
 * RatingView. Each value is skipped when its text is empty. Unparsable numbers or colors are
 * caught, so the widget keeps its previous value.
 */
package com.telrono.advlib.__remote__.ui.banner.json2view.view.helper;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IRatingView;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.IView;
import com.telrono.advlib.__remote__.ui.banner.json2view.view.view.overrideview.RatingView;
import com.telrono.advlib.__remote__.utils.qma.a_2;

public class RatingViewHelper extends ViewHelper {


    public RatingView ratingView;
    public IRatingView iRatingView;

    /**
     * Both casts throw ClassCastException unless the description is an IRatingView and the view is
     * a RatingView.
     */
    public RatingViewHelper(IView baseView, View view) {
        super(baseView, view);

        iRatingView = (IRatingView) baseView;
        ratingView = (RatingView) view;
    }


    @Override
    public void setViewProperties() {
        super.setViewProperties();
        setPaintStrokeWidth();
        setGradientColors();
        setGrade();
        // Invalidation comes last so the view redraws once with the stroke, colors and grade
        // already set.
        ratingView.invalidate();

    }

    private void setPaintStrokeWidth() {

        String paintStrokeWidth = iRatingView.getPaintStrokeWidth();

        if (TextUtils.isEmpty(paintStrokeWidth)) {
            return;
        }

        try {
            // A value such as "2.5" is not an integer and ends in the catch below.
            int strokeWidth = Integer.parseInt(paintStrokeWidth);
            ratingView.setStrokeWidth(strokeWidth);
        } catch (NumberFormatException e) {
            a_2.a(getClass(), "IllegalArgumentException_RatingViewHelper_setPaintStrokeWidth", e);
            e.printStackTrace();
        }
    }

    private void setGradientColors() {

        String paintStartColor = iRatingView.getPaintStartColor();
        String paintEndColor = iRatingView.getPaintEndColor();

        if (TextUtils.isEmpty(paintStartColor) || TextUtils.isEmpty(paintEndColor)) {
            return;
        }

        // Both colors are parsed before either setter runs, so a bad end color leaves the start
        // color untouched too.
        try {
            int startColor = Color.parseColor(paintStartColor);
            int endColor = Color.parseColor(paintEndColor);
            ratingView.setStartColor(startColor);
            ratingView.setEndColor(endColor);
        } catch (IllegalArgumentException e) {
            a_2.a(getClass(), "IllegalArgumentException_RatingViewHelper_setGradientColors", e);
            e.printStackTrace();
        }
    }

    private void setGrade() {

        String data = iRatingView.getData();

        if (!TextUtils.isEmpty(data) && data.equals("randomDefault")) {
            String defaultData = baseView.getDefaultData();
            // The default data is a comma-separated list of grades, one of which is picked at
            // random.
            String[] splits = defaultData.split(",");

            if (splits != null && splits.length > 0) {
                double random = Math.random();
                // Adding 0.5 rounds rather than truncates, so the index can reach splits.length.
                // With three entries and random 0.9, 2.7 + 0.5 gives 3, which the next line clamps
                // to 2.
                int index = (int) (random * splits.length + 0.5);
                index = index >= splits.length ? splits.length - 1 : index;

                try {
                    int starts = Integer.parseInt(splits[index]);
                    ratingView.setGrade(starts);
                } catch (NumberFormatException e) {
                    a_2.a(getClass(), "NumberFormatException_RatingViewHelper_setGrade", e);
                    e.printStackTrace();
                }


            }


        } else {
            int videoDuration = baseView.getAdsObject().getVideoDuration();

            // grade is derived from the video duration, giving a value in 3..5
            if (videoDuration >= 0) {
                // For a duration of 10, 10 % 3 + 3 gives a grade of 4. A negative duration leaves
                // the grade unchanged.
                ratingView.setGrade(videoDuration % 3 + 3);
            }

        }
    }

}
