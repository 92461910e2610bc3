/*
 * Robolectric tests of the screens SdkFacade opens: each test calls a show method on a started
 * activity, takes the intent it launched, builds the target activity from it, presses its buttons,
 * and checks what comes back. Results travel back by hand through SdkFacade.onActivityResult with
 * the launch's request code. The agreement screen also stores its outcome in shared preferences,
 * and config values set with putConfig can stop a screen from being launched at all.
 */
package com.myapp.sdkproxy.core;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.myapp.sdkproxy.OnInputListener;
import com.myapp.sdkproxy.app.AboutActivity;
import com.myapp.sdkproxy.app.HelpActivity;
import com.myapp.sdkproxy.app.InputActivity;
import com.myapp.sdkproxy.app.PrivacyActivity;
import com.myapp.sdkproxy.app.ProtocolActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Checks first that the intent names the expected activity class, so a launch of the wrong
     * screen fails here rather than building an activity from a mismatched intent; setup() then
     * takes the activity through its creation and resume steps.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Resolves the view by name at run time, so "input_ok" becomes the lookup "R.id.input_ok".
     */
    private static void click(Activity screen, String id) {
        screen.findViewById(SdkFacade.getResourceId(screen, "R.id." + id)).performClick();
    }

    /**
     * Reads the "agreed" flag from the "sdkproxy_protocol" preferences, so a flag that was never
     * written counts as false.
     */
    private static boolean agreed(Context context) {
        return context.getSharedPreferences("sdkproxy_protocol", Context.MODE_PRIVATE).getBoolean("agreed", false);
    }

    @Test
    public void inputReturnsTheTypedTextOrNothingOnBack() throws Exception {
        Activity activity = Games.start();
        List<String> log = new ArrayList<>();
        // Two rounds: in the first the text is replaced and OK is pressed, in the second the
        // screen is left with back.
        for (boolean ok : new boolean[] {true, false}) {
            // The name passed here is expected to be the field's initial text.
            SdkFacade.showInput(activity, "name", Games.recorder(OnInputListener.class, log));
            IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            InputActivity input = open(InputActivity.class, started.intent);
            EditText text = input.findViewById(SdkFacade.getResourceId(input, "R.id.input_text"));
            assertEquals("name", text.getText().toString());
            if (ok) {
                text.setText("Alice");
                click(input, "input_ok");
            } else {
                input.onBackPressed();
            }
            assertTrue(input.isFinishing());
            // The input screen's result code and data are handed back by hand, since nothing here
            // routes them to the launching activity, and the listener only hears of the input
            // through this call.
            SdkFacade.onActivityResult(started.requestCode, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        }
        // Both rounds reach the listener: typed text for OK, and nothing between the brackets for
        // back.
        assertEquals(asList("onInput [Alice]", "onInput []"), log);
    }

    @Test
    public void aboutShowsNameVersionAndChannel() throws Exception {
        Activity activity = Games.start();
        SdkFacade.showAbout(activity);
        AboutActivity about = open(AboutActivity.class, shadowOf(activity).getNextStartedActivity());
        TextView text = about.findViewById(SdkFacade.getResourceId(about, "R.id.about_text"));
        // App name, version name and channel on three lines, the same values StartTest reads from
        // the getters.
        assertEquals("SdkProxy\n1.0.0\noppo", text.getText().toString());
        click(about, "about_close");
        assertTrue(about.isFinishing());
    }

    @Test
    public void helpShowsItsTextUnlessTurnedOff() throws Exception {
        Activity activity = Games.start();
        SdkFacade.showHelp(activity);
        HelpActivity help = open(HelpActivity.class, shadowOf(activity).getNextStartedActivity());
        ArrayList<android.view.View> found = new ArrayList<>();
        // Collects views whose text contains the help title; exactly one must match.
        help.getWindow().getDecorView().findViewsWithText(found, "游戏帮助", android.view.View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // With help set to "false", showHelp launches nothing.
        SdkFacade.putConfig("help", "false");
        SdkFacade.showHelp(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreementAgreeKeepsItAndDisagreeCancels() throws Exception {
        Activity activity = Games.start();
        SdkFacade.showProtocol(activity, 7);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The caller's request code is passed through unchanged.
        assertEquals(7, started.requestCode);
        ProtocolActivity protocol = open(ProtocolActivity.class, started.intent);
        click(protocol, "protocol_agree");
        assertEquals(Activity.RESULT_OK, shadowOf(protocol).getResultCode());
        // Agreeing both returns RESULT_OK and stores the flag.
        assertTrue(agreed(activity));

        SdkFacade.showPrivacyOrProtocol(activity);
        // The flag is already false right after showPrivacyOrProtocol returns, before the new
        // screen is answered, and this launch uses request code 1.
        assertFalse(agreed(activity));
        started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        protocol = open(ProtocolActivity.class, started.intent);
        click(protocol, "protocol_disagree");
        // Disagreeing returns RESULT_CANCELED and leaves the flag false.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(protocol).getResultCode());
        assertFalse(agreed(activity));
    }

    @Test
    public void privacyLoadsItsAddressWhenTheAgreementIsOff() throws Exception {
        Activity activity = Games.start();
        // With the agreement turned off, showUserAgreement launches nothing and
        // showPrivacyOrProtocol falls back to the privacy page.
        SdkFacade.putConfig("protocol", "false");
        SdkFacade.showUserAgreement(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
        SdkFacade.showPrivacyOrProtocol(activity);
        PrivacyActivity privacy = open(PrivacyActivity.class, shadowOf(activity).getNextStartedActivity());
        // The WebView is expected to be the first child of the activity's content frame.
        WebView web = (WebView) ((android.view.ViewGroup) privacy.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/users/privacy?pid=20001&lang="));
        // With privacy also turned off, showPrivacyOrProtocol launches neither screen.
        SdkFacade.putConfig("privacy", "false");
        SdkFacade.showPrivacyOrProtocol(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
