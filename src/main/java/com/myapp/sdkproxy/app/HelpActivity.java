/*
 * Displays the help layout, resolved by name through SdkFacade, and adds no behaviour of its own.
 */
package com.myapp.sdkproxy.app;

import android.app.Activity;
import android.os.Bundle;

import com.myapp.sdkproxy.core.SdkFacade;

/** The help text of the string resource sdkproxy_help_text. */
public class HelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkFacade.getResourceId(this, "R.layout.sdkproxy_help"));
    }
}
