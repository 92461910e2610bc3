/*
 * Shows the agreement layout, resolved by name, and finishes with a result that tells the starter
 * the user's choice. Only agreeing writes to ProtocolManager.
 */
package com.myapp.sdkproxy.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.myapp.sdkproxy.app.agreement.ProtocolManager;
import com.myapp.sdkproxy.core.SdkFacade;

/** The user agreement: agree keeps the agreement and returns RESULT_OK, disagree RESULT_CANCELED. */
public class ProtocolActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkFacade.getResourceId(this, "R.layout.sdkproxy_protocol"));
        findViewById(SdkFacade.getResourceId(this, "R.id.protocol_agree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is stored before finishing. apply writes to disk in the background,
                // but the in-memory preferences change at once.
                ProtocolManager.getInstance(ProtocolActivity.this).setAgreed(true);
                setResult(RESULT_OK);
                finish();
            }
        });
        findViewById(SdkFacade.getResourceId(this, "R.id.protocol_disagree")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disagreeing writes nothing, so an agreement stored earlier stays. Leaving with
                // back also yields RESULT_CANCELED without a write.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
