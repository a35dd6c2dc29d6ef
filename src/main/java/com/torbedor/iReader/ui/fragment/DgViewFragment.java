/*
 * Builds a read-only diagnostics list in mContentLayout. After the view is created it appends one
 * text block each for the OAID certificate, fixed build details and the TTS plugin state, then
 * runs the presenter's setData. Each block is followed by a thin divider and can be long-pressed
 * to copy its text to the clipboard with a short vibration and a toast. Padding and divider sizes
 * come from dp5 and dphalf, which onCreate computes so they are ready before any row is added.
 */
package com.torbedor.iReader.ui.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.identity.oaid.OAIDHelper;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.DgViewPresenter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

public class DgViewFragment extends BaseFragment<DgViewPresenter> implements View.OnLongClickListener {
    /**
     * Pixel sizes for 5dp row padding and the 0.5dp divider height.
     */
    int dp5;
    int dphalf;
    private LinearLayout mContentLayout;

    public DgViewFragment() {
        setPresenter(new DgViewPresenter(this));
    }

    private String getAPPInfo() {
        // One newline-separated block; only the Device values are read at call time, the rest is
        // fixed text.
        return new StringBuffer().append("应用包名: ").append("com.vellelor.xincao.only.sk").append("\n").append("内部版本号: ").append(Device.APP_UPDATE_VERSION).append("\n").append("versionName: ").append("8.0.2").append("\n").append("versionCode: ").append(80002056).append("\n").append("渠道号：").append(Device.channel).append("\n").append("神策project：").append("production").append("\n").append("IS_PROMOTE: ").append(false).append("\n").append("GIT_HASH: ").append("ceb34c8").toString();
    }

    /**
     * 获取TTS插件版本
     */
    private String getTTSVersionInfo() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("TTS插件信息：");
        AbsPlugin plugin = PluginFactory.createPlugin("plugin_tts");
        // An installed plugin with no stored version shows the default, 0.0.
        if (plugin != null && plugin.isInstall(0, false)) {
            stringBuilder.append(SPHelperTemp.getInstance().getFloat("tts_plug_version", 0));
        } else {
            stringBuilder.append("插件未安装");
        }

        return stringBuilder.toString();
    }


    private void init() {
        dp5 = Util.dipToPixel(getActivity(), 5);
        dphalf = Util.dipToPixel(getActivity(), 0.5f);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle("PluginInfo");
    }


    @Override
    protected String getFragmentTitle() {
        return "PluginInfo";
    }

    @Override
    protected String getFragmentScreenName() {
        return APP.getString(R.string.plugin_info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dg_view, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentLayout = (LinearLayout) findViewById(R.id.dg_view_content_layout);

        // Rows appear in call order: certificate, app info, then TTS.
        addPlugItemView(getCertInfo(OAIDHelper.loadPemFromOAIDFile()));
        addPlugItemView(getAPPInfo());
        addPlugItemView(getTTSVersionInfo());

        // Runs after the three fixed rows, so anything it adds to the layout lands below them.
        mPresenter.setData();
    }

    public void addPlugItemView(String info) {
        // TextUtils.isEmpty also treats null as empty, so no row and no divider are added for it.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        TextView textView = new TextView(getActivity());
        textView.setPadding(dp5, dp5, dp5, dp5);
        textView.setText(info);
        textView.setOnLongClickListener(this);
        mContentLayout.addView(textView);
        View line = new View(getActivity());
        line.setBackgroundResource(R.drawable.drawable_common_divide_line);
        // The divider spans the full width and is dphalf pixels tall.
        mContentLayout.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dphalf));
    }


    public void addPlugItemView(Plug_Manifest plug_item) {
        TextView textView = new TextView(getActivity());
        textView.setPadding(dp5, dp5, dp5, dp5);
        // The row text is whatever Plug_Manifest.toString returns.
        textView.setText(plug_item.toString());
        textView.setOnLongClickListener(this);
        mContentLayout.addView(textView);
        View line = new View(getActivity());
        line.setBackgroundResource(R.drawable.drawable_common_divide_line);
        mContentLayout.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dphalf));
    }

    @Override
    public boolean onLongClick(View v) {
        // The cast holds because this listener is registered only on rows built by
        // addPlugItemView.
        TextView tv = (TextView) v;
        String text = tv.getText().toString();
        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setText(text);
        Vibrator vibrator = (Vibrator) APP.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 30 milliseconds as feedback for the copy.
        vibrator.vibrate(30);
        APP.showToast("文本已复制到粘贴板");
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Running init here, before onCreateView, sets the sizes before onViewCreated adds rows;
        // otherwise padding and divider height would stay 0.
        init();
    }

    public String getCertInfo(String pem) {
        // The text is turned into bytes with the platform default charset, and the factory reads
        // one certificate from the stream.
        InputStream bIn = new ByteArrayInputStream(pem.getBytes());
        X509Certificate cert;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            cert = (X509Certificate) cf.generateCertificate(bIn);
        } catch (CertificateException e) {
            // Any parse failure turns into this fixed marker row instead of an exception.
            return "[OAID证书信息 Cert Format Error]";
        }

        // Both validity dates are formatted in the device's local time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String subjectName = cert.getSubjectX500Principal().getName();
        String notBefore = sdf.format(cert.getNotBefore());
        String notAfter = sdf.format(cert.getNotAfter());
        String certInfo = "OAID证书信息: \n";
        certInfo += "SubjectName: ";
        certInfo += subjectName;
        certInfo += "\n";
        certInfo += "Not Before: ";
        certInfo += notBefore;
        certInfo += "\n";
        certInfo += "Not After: ";
        certInfo += notAfter;
        try {
            // Checks against the current time: past Not After adds "[Expired]", before Not Before
            // adds "[NotYetValid]", otherwise the valid marker is added.
            cert.checkValidity();
        } catch (CertificateExpiredException e) {
            certInfo += "\n[Expired]";
            return certInfo;
        } catch (CertificateNotYetValidException e) {
            certInfo += "\n[NotYetValid]";
            return certInfo;
        }
        certInfo += "\n[Valid] 有效";
        return certInfo;
    }

}
