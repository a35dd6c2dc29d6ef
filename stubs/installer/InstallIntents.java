// Stand-in for the telrono ad SDK's install intents: the system installer's view intent for an
// apk file.
package installer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telrono.advlib.__remote__.core.proto.response.AdsObject;

import java.io.File;

public class InstallIntents {
    public static class Builder {
        private String apkPath;
        private Bundle extras;

        public Builder setup(Context context, AdsObject adsObject, Bundle extras, String apkPath) {
            this.apkPath = apkPath;
            this.extras = extras;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extras != null) {
                intent.putExtras(extras);
            }
            return intent;
        }
    }
}
