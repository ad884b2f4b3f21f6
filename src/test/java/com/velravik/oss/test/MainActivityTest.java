/*
 * Launches MainActivity with the manifest's launcher intent and checks the sign-in screen. The
 * fields must come pre-filled and the options menu must hold the settings item. An empty password
 * must start nothing, while a filled one must open OssActivity and set the session to that user.
 */
package com.velravik.oss.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.widget.Button;
import android.widget.EditText;

import com.example.ossdemo.R;
import com.velravik.oss.CloudCase;
import com.velravik.video.sdk.platform.entity.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends CloudCase {

    private MainActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.example.ossdemo");
        // Builds MainActivity with the intent the package manager gives for the app's launcher
        // entry, as a home screen would.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void launchShowsTheFilledSignInScreenAndItsMenu() {
        MainActivity activity = launch();
        assertNotNull(App.getContext());
        assertEquals(USER, ((EditText) activity.findViewById(R.id.user_name_edit)).getText().toString());
        assertEquals("YOUR_PASSWORD", ((EditText) activity.findViewById(R.id.user_pwd_edit)).getText().toString());
        assertEquals(activity.getString(R.string.login), ((Button) activity.findViewById(R.id.login_btn)).getText());
        Menu menu = new RoboMenu(activity);
        // RoboMenu gives onCreateOptionsMenu a real Menu to inflate into, which findItem can then
        // search.
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertNotNull(menu.findItem(R.id.action_settings));
    }

    @Test
    public void loginOpensOssActivityAndAnEmptyPasswordStays() {
        MainActivity activity = launch();
        ((EditText) activity.findViewById(R.id.user_pwd_edit)).setText("");
        activity.findViewById(R.id.login_btn).performClick();
        // getNextStartedActivity is null when nothing was started, so the empty password kept the
        // user on this screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((EditText) activity.findViewById(R.id.user_pwd_edit)).setText("secret");
        activity.findViewById(R.id.login_btn).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OssActivity.class.getName(), started.getComponent().getClassName());
        // The session's user id is the name typed on the screen.
        assertEquals(USER, Session.getSession().getUserId());
    }
}
