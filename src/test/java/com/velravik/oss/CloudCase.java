/*
 * Base for the Robolectric tests. Once per class it makes a temporary storage root with the user's
 * folder and sets velravik.root, and it clears dir/. Before each test it starts an
 * ObjectStorageServer over that root and publishes its host as velravik.host. It also gives
 * helpers to sign in, write random files and poll for a condition.
 */
package com.velravik.oss;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.example.ossdemo.R;
import com.velravik.oss.stub.ObjectStorageServer;
import com.velravik.oss.test.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Points the platform stand-in at a new storage root, before the app starts, with the demo user's folder in it,
 * and serves that root from the object-storage stand-in during each test, the user's folder emptied first.
 * Downloads land in dir/, which starts empty.
 */
public abstract class CloudCase {
    public static final String USER = "demo.user@mail.example";
    protected static File root;
    protected static File userDir;
    protected ObjectStorageServer storage;

    @BeforeClass
    public static void setUpCloud() throws Exception {
        root = Files.createTempDirectory("cloud").toFile();
        userDir = new File(root, USER);
        userDir.mkdir();
        System.setProperty("velravik.root", root.getPath());
        if (new File("dir").exists()) {
            try (Stream<Path> paths = Files.walk(new File("dir").toPath())) {
                // Reverse path order puts each file ahead of its folder, so folders are already
                // empty when their turn comes and dir itself goes last.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
    }

    @Before
    public void startStorage() throws Exception {
        // Only direct entries are deleted. delete() returns false on a folder that is not empty,
        // and that result is ignored.
        for (File file : userDir.listFiles()) {
            file.delete();
        }
        storage = new ObjectStorageServer(root);
        // Each test gets a new server on a new port, so velravik.host is set again every time.
        System.setProperty("velravik.host", storage.start());
    }

    @After
    public void stopStorage() throws Exception {
        storage.server.shutdown();
    }

    /** Signs in through the sign-in screen, as a person would, and returns it. */
    protected static MainActivity login(String user) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.user_name_edit)).setText(user);
        main.findViewById(R.id.login_btn).performClick();
        return main;
    }

    /** Writes size random bytes to the file and returns them. */
    protected static byte[] write(File file, int size) throws Exception {
        byte[] data = new byte[size];
        // Seeding with size makes the content depend only on the size. For example, two 1000-byte
        // files get identical bytes.
        new Random(size).nextBytes(data);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
        return data;
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 100 ms up to 300 times, about 30 seconds, then checks once more, so a
        // condition that turns true at the last moment still passes.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
