/*
 * Lets the user edit a string passed in by the starting activity and hands the edited text back as
 * the activity result.
 */
package com.myapp.sdkproxy.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.myapp.sdkproxy.core.SdkFacade;

/** A text field filled from the extra _text_; OK returns the text in the extra _input_. */
public class InputActivity extends Activity {
    /**
     * Request code for starting this activity for a result, so the result can be told apart in
     * onActivityResult.
     */
    public static final int REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(SdkFacade.getResourceId(this, "R.layout.sdkproxy_input"));
        final EditText text = (EditText) findViewById(SdkFacade.getResourceId(this, "R.id.input_text"));
        // If the _text_ extra is missing, this is null, which leaves the field empty.
        text.setText(getIntent().getStringExtra("_text_"));
        findViewById(SdkFacade.getResourceId(this, "R.id.input_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only OK sets RESULT_OK. Leaving any other way gives the default RESULT_CANCELED
                // with no data.
                setResult(RESULT_OK, new Intent().putExtra("_input_", text.getText().toString()));
                finish();
            }
        });
    }
}
