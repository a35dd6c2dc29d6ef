package certerror;

import com.torbedor.iReader.tools.LOG;

/**
 * 证书校验失败（多为手机时间不对）的状态
 */
public class CertErrorState {

    public static volatile boolean sslCertError = false;

    public static void reportCertError(String detail) {
        LOG.E("CertErrorState", "ssl cert error " + (detail == null ? "" : detail));
    }
}
