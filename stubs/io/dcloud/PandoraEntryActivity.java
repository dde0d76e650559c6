// Stand-in for the uni mini-program SDK's entry screen, which the app starts to install a downloaded native
// package (the SDK can't be had). It takes the intent and finishes; it installs nothing.
package io.dcloud;

import android.app.Activity;
import android.os.Bundle;

public class PandoraEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
