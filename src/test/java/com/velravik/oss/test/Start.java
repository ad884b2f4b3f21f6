/*
 * A single Robolectric test run as a demo. It serves a folder through ObjectStorageServer,
 * launches MainActivity from the manifest and signs in with values from system properties. It then
 * taps start download and upload on OssActivity and prints how each ended. Ends are read from the
 * app's OssActivity log lines, which are also echoed to standard out. velravik.root must be set in
 * the class setup, before the app starts.
 */
package com.velravik.oss.test;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;

import com.example.ossdemo.R;
import com.velravik.oss.stub.ObjectStorageServer;
import com.velravik.video.sdk.platform.entity.Session;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * The start: the host's part for the demo app under Robolectric, which has no main. Run by name (see README):
 * serves the storage folder -Dstorage from the object-storage stand-in, points the platform stand-in at it,
 * launches the app from its manifest and taps login (-Dpassword, -Duser if given), start download and upload
 * (-Dupload copied to aaa.mp4 first), printing the app's log and where the files landed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * -Dstorage names the folder and defaults to storage in the working directory. The path is
     * made absolute before it is handed to the platform.
     */
    private static final File root = new File(System.getProperty("storage", "storage")).getAbsoluteFile();

    /** The platform's settings, before the app starts. */
    @BeforeClass
    public static void setUpPlatform() {
        System.setProperty("velravik.root", root.getPath());
    }

    @Test
    public void run() throws Exception {
        ObjectStorageServer storage = new ObjectStorageServer(root);
        System.setProperty("velravik.host", storage.start());
        // Robolectric's log goes to standard out, so the app's own lines show as it runs.
        ShadowLog.stream = System.out;
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Without -Duser the name field keeps the value the screen filled in.
        if (System.getProperty("user") != null) {
            ((EditText) main.findViewById(R.id.user_name_edit)).setText(System.getProperty("user"));
        }
        ((EditText) main.findViewById(R.id.user_pwd_edit)).setText(System.getProperty("password", ""));
        // Without -Dpassword the password is empty, which starts nothing and leads to the message
        // below.
        main.findViewById(R.id.login_btn).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // No started activity means sign-in was refused.
        if (started == null) {
            System.out.println("Not signed in: give a name and a password");
            return;
        }
        OssActivity oss = Robolectric.buildActivity(OssActivity.class, started).setup().get();
        // The session's user name builds the paths of the user's cloud folder and local upload
        // folder below.
        String user = Session.getSession().getUsername();

        oss.findViewById(R.id.btn_start_download).performClick();
        // Waits for the download's end, success or failure, before listing dir/.
        if (!waitForEnds(1)) {
            System.out.println("No download: is there a .jpg in " + new File(root, user) + "?");
        }
        // File::isFile keeps folders out of the listing, such as .temp for offset files.
        for (File file : new File("dir").listFiles(File::isFile)) {
            System.out.println("Downloaded: " + file.getAbsolutePath());
        }

        // Upload always reads OSS_DOWNLOAD/<user>/aaa.mp4 under external storage. -Dupload copies
        // a chosen file there, replacing any earlier one.
        File aaa = new File(Environment.getExternalStorageDirectory(), "OSS_DOWNLOAD/" + user + "/aaa.mp4");
        if (System.getProperty("upload") != null) {
            aaa.getParentFile().mkdirs();
            Files.copy(Paths.get(System.getProperty("upload")), aaa.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        oss.findViewById(R.id.btn_upload).performClick();
        // A toast, such as the one for a missing aaa.mp4, means no upload began, so no second end
        // is awaited.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        } else if (waitForEnds(2)) {
            System.out.println("Uploaded " + aaa + " to " + new File(root, user + "/aaa.mp4"));
        }
        storage.server.shutdown();
    }

    /** Waits up to two minutes until the app has logged the end of that many transfers. */
    private static boolean waitForEnds(int count) throws InterruptedException {
        // 1200 polls of 100 ms make the two minutes.
        for (int i = 0; i < 1200 && ends() < count; i++) {
            Thread.sleep(100);
        }
        return ends() >= count;
    }

    private static long ends() {
        // A message ending in onSuccess, or containing onFailure, which may carry error text after
        // it, counts as one end.
        return ShadowLog.getLogsForTag("OssActivity").stream()
                .filter(item -> item.msg.endsWith("onSuccess") || item.msg.contains("onFailure")).count();
    }
}
