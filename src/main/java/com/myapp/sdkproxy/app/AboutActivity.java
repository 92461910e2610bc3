/*
 * Builds the about screen from a layout and view ids resolved by name at runtime through
 * SdkFacade.getResourceId, rather than from compiled R constants.
 */
package com.myapp.sdkproxy.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.myapp.sdkproxy.core.SdkFacade;

/** The app name, its version name and the channel, with a close button. */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkFacade.getResourceId(this, "R.layout.sdkproxy_about"));
        // The cast and the click listener assume the layout holds these ids. If an id is absent,
        // findViewById returns null and the call on it throws.
        TextView text = (TextView) findViewById(SdkFacade.getResourceId(this, "R.id.about_text"));
        // Three lines: app name, version name and channel id. A null from the facade shows as the
        // word null.
        text.setText(SdkFacade.getAppName() + "\n" + SdkFacade.getVersionName() + "\n" + SdkFacade.getChannelId());
        findViewById(SdkFacade.getResourceId(this, "R.id.about_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
