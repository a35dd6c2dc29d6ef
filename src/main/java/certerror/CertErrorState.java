package certerror;

import com.torbedor.iReader.tools.LOG;

public class CertErrorState {

    public static volatile boolean sslCertError = false;

    public static void reportCertError(String detail) {
        LOG.E("CertErrorState", "ssl cert error " + (detail == null ? "" : detail));
    }
}
