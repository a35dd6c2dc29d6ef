/*
 * Runs a network diagnosis against the host of URL.URL_BASE and reports each step to
 * NetworkDiagnoseFragment. startTasks launches DiagnoseTask, which does a timed DNS lookup, then a
 * lookup plus an HTTP request to LINK_PATH, then a lookup plus a request to DOWNLOAD_PATH. After
 * each step it publishes the step id, elapsed milliseconds, IP and success. onProgressUpdate
 * routes these to the fragment, and onPostExecute shows the overall result. The two volatile
 * fields are written by the task and read through the getters. The presenter also opens the
 * wireless settings and saves a picture of the result view to the gallery.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.networkDiagnose.task.AsyncTask;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;
import com.torbedor.net.HttpChannel;

import java.net.InetAddress;

public class NetworkDiagnosePresenter extends FragmentPresenter<NetworkDiagnoseFragment> {

    public static final String LINK_PATH = "/diagnose/link";
    public static final String DOWNLOAD_PATH = "/diagnose/download";

    /**
     * Step ids sent as the first progress value; onProgressUpdate switches on them.
     */
    private static final int STEP_DNS_SERVER = 1;
    private static final int STEP_LINK_DNS = 2;
    private static final int STEP_LINK = 3;
    private static final int STEP_CDN_DNS = 4;
    private static final int STEP_CDN = 5;

    private volatile boolean mDiagnoseFinish;
    private volatile long mDNSServerTaskTime;

    public NetworkDiagnosePresenter(NetworkDiagnoseFragment view) {
        super(view);
    }

    public boolean isDiagnoseFinish() {
        return mDiagnoseFinish;
    }

    public long getmDNSServerTaskTime() {
        return mDNSServerTaskTime;
    }

    public void startTasks() {
        // Cleared before launch, so isDiagnoseFinish reads false until this run's onPostExecute.
        mDiagnoseFinish = false;
        new DiagnoseTask().executeOnDefaultExecutor();
    }

    public void jumpToNetSetting() {
        // Fragment.startActivity needs a host activity, so nothing is started while the fragment
        // is detached.
        if (!isViewAttached() || getView().getActivity() == null) {
            return;
        }
        try {
            getView().startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public void saveDiagnoseReultInGallery(ViewGroup scrollView) {
        // Draws the scroll view's first child, which holds the full content and not only the
        // visible part. When there are no children, the view itself is drawn.
        View content = scrollView.getChildCount() > 0 ? scrollView.getChildAt(0) : scrollView;
        // createBitmap rejects a zero width or height, so a view that has not been laid out
        // reports failure instead.
        if (content.getWidth() <= 0 || content.getHeight() <= 0) {
            APP.showToast(R.string.diagnose_save_fail);
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
        content.draw(new Canvas(bitmap));
        String uri = null;
        try {
            uri = MediaStore.Images.Media.insertImage(content.getContext().getContentResolver(), bitmap,
                    "diagnose_" + System.currentTimeMillis(), null);
        } catch (Exception e) {
            LOG.e(e);
        }
        // insertImage returns null when it fails, so a null uri and a thrown exception both show
        // the failure toast.
        APP.showToast(uri != null ? R.string.diagnose_save_success : R.string.diagnose_save_fail);
    }

    private static String serverHost() {
        return android.net.Uri.parse(URL.URL_BASE).getHost();
    }

    private class DiagnoseTask extends AsyncTask<Void, Object, Boolean> {

        @Override
        protected Boolean doInBackground2(Void... params) {
            String host = serverHost();
            long start = System.currentTimeMillis();
            String ip = lookUp(host);
            mDNSServerTaskTime = System.currentTimeMillis() - start;
            // Values go in the fixed order step, time, IP, success. The time is a long, so it
            // boxes to Long, and onProgressUpdate casts each value by its position.
            publishProgress(STEP_DNS_SERVER, mDNSServerTaskTime, ip, ip != null);

            start = System.currentTimeMillis();
            String linkIp = lookUp(host);
            publishProgress(STEP_LINK_DNS, System.currentTimeMillis() - start, linkIp, linkIp != null);
            boolean link = false;
            // With no address the HTTP step is skipped: no STEP_LINK progress is sent and link
            // stays false.
            if (linkIp != null) {
                start = System.currentTimeMillis();
                link = new HttpChannel().getUrlStringSync(URL.URL_BASE + LINK_PATH) != null;
                publishProgress(STEP_LINK, System.currentTimeMillis() - start, null, link);
            }

            start = System.currentTimeMillis();
            String cdnIp = lookUp(host);
            publishProgress(STEP_CDN_DNS, System.currentTimeMillis() - start, cdnIp, cdnIp != null);
            boolean cdn = false;
            if (cdnIp != null) {
                start = System.currentTimeMillis();
                String body = new HttpChannel().getUrlStringSync(URL.URL_BASE + DOWNLOAD_PATH);
                // Unlike the link step, the download counts as a success only if its body is
                // non-empty.
                cdn = body != null && body.length() > 0;
                publishProgress(STEP_CDN, System.currentTimeMillis() - start, null, cdn);
            }
            // Overall success needs the first lookup, the link request and the download; the
            // second and third lookups only decide whether their requests run.
            return ip != null && link && cdn;
        }

        private String lookUp(String host) {
            try {
                // Any resolution failure becomes null, which the callers treat as a failed step.
                return InetAddress.getByName(host).getHostAddress();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (!isViewAttached()) {
                return;
            }
            int step = (Integer) values[0];
            long time = (Long) values[1];
            String ip = (String) values[2];
            boolean ok = (Boolean) values[3];
            NetworkDiagnoseFragment view = getView();
            switch (step) {
                case STEP_DNS_SERVER:
                    if (ok) {
                        view.setDNServerSucessResult(time, ip);
                    } else {
                        view.setDNSServerFailResult(time);
                    }
                    break;
                case STEP_LINK_DNS:
                    view.setLinkDNSLookUpResult(time, ip, ok);
                    break;
                case STEP_LINK:
                    view.setHttpLinkResult(time, true, ok);
                    break;
                case STEP_CDN_DNS:
                    view.setCDNDNSLookUpResult(time, ip, ok);
                    break;
                case STEP_CDN:
                    view.setHttpCDNResult(time, true, ok);
                    break;
                default:
                    break;
            }
        }

        @Override
        protected void onPostExecute(Boolean normal) {
            // Set even when the view is gone, so isDiagnoseFinish reflects the finished run.
            mDiagnoseFinish = true;
            if (isViewAttached()) {
                // Boolean.TRUE.equals treats a null result as a failure.
                getView().setDiagnoseResultInfo(Boolean.TRUE.equals(normal));
            }
        }
    }
}
