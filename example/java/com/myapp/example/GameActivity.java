/*
 * Forwards each lifecycle, result and permission callback of the Activity to SdkFacade, passing
 * itself where the facade takes an activity.
 */
package com.myapp.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.myapp.sdkproxy.core.SdkFacade;

/** What a game's Activity does: it forwards its lifecycle to SdkFacade. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkFacade.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkFacade.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkFacade.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkFacade.onResume(this);
    }

    @Override
    protected void onPause() {
        // On the way down, SdkFacade is called before super, the reverse of onCreate through
        // onResume. The facade therefore handles pause, stop and destroy before the Activity
        // completes them.
        SdkFacade.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        SdkFacade.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        SdkFacade.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkFacade.onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started for a result are passed to the facade unchanged, after
        // super.
        SdkFacade.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The facade receives the raw arrays, in which permissions and grantResults pair up by
        // index.
        SdkFacade.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
