/*
 * Shows the network diagnosis screen by starting a new NetworkDiagnoseFragment through the cover
 * fragment manager each time onCreate runs.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Bundle;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;

public class NetworkDiagnoseActivity extends ActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCoverFragmentManager().startFragment(NetworkDiagnoseFragment.newInstance());
    }
}
