/*
 * Drives OssActivity's buttons end to end against the test server. Start download must fetch the
 * user's first .jpg into dir/ with a Range header and resume from the offset file in dir/.temp.
 * Upload must send aaa.mp4 from external storage as a multipart upload, or show a toast when that
 * file is missing. Stop pressed mid-transfer must end the transfer. Progress is followed through
 * the activity's log lines under the OssActivity tag. A hook on Robolectric's log stream lets a
 * button be tapped from inside a transfer callback.
 */
package com.velravik.oss.test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.example.ossdemo.R;
import com.google.common.util.concurrent.Uninterruptibles;
import com.velravik.oss.CloudCase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OssActivityTest extends CloudCase {
    private OssActivity activity;
    /**
     * tapped lets the hook fire only once. tapReturned holds the hook until the tap that started
     * the transfer has returned.
     */
    private final AtomicBoolean tapped = new AtomicBoolean();
    private final CountDownLatch tapReturned = new CountDownLatch(1);

    /** Login opens OssActivity, which lists the user's cloud files. */
    private void open() {
        // login returns MainActivity. The intent it started is what OssActivity is built from, as
        // on a device.
        Intent started = shadowOf(login(USER)).getNextStartedActivity();
        activity = Robolectric.buildActivity(OssActivity.class, started).setup().get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Counted down only after performClick returns, which is the point tapOnFirst waits for.
        tapReturned.countDown();
    }

    /**
     * Taps the button from inside the transfer's first callback that logs the word, once the tap that started the
     * transfer has returned and the activity holds its handler.
     */
    private void tapOnFirst(String word, int id) {
        // Robolectric prints each log line through this stream on the thread that logged it, as
        // "I/OssActivity: ..." for info. That puts the tap inside the transfer's callback. All
        // other output is thrown away.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                // getAndSet makes only the first matching line tap, even when several callbacks
                // log the word.
                if (line.startsWith("I/OssActivity") && line.contains(word) && !tapped.getAndSet(true)) {
                    // Blocks the callback's thread until tap() has returned, so the activity
                    // already holds the transfer when stop arrives.
                    Uninterruptibles.awaitUninterruptibly(tapReturned);
                    activity.onClick(activity.findViewById(id));
                }
            }
        };
    }

    private static boolean logged(String word) {
        // Searches every message Robolectric kept for the tag, so text anywhere in the message
        // counts.
        return ShadowLog.getLogsForTag("OssActivity").stream().anyMatch(item -> item.msg.contains(word));
    }

    private RecordedRequest lastRequest() throws InterruptedException {
        RecordedRequest last = null;
        // A zero timeout returns null once the queue is empty. This drains every recorded request
        // and keeps the newest, which is the final GET.
        for (RecordedRequest next; (next = storage.server.takeRequest(0, TimeUnit.SECONDS)) != null; ) {
            last = next;
        }
        return last;
    }

    @Test
    public void openingListsTheCloudFilesAndKeepsTheFirstJpg() throws Exception {
        write(new File(userDir, "a.txt"), 10);
        write(new File(userDir, "list2.jpg"), 10);
        // list2.jpg is written before list1.jpg, so fetching list1.jpg shows the choice does not
        // follow write order. a.txt is passed over as not a .jpg.
        write(new File(userDir, "list1.jpg"), 10);
        open();
        tap(R.id.btn_start_download);
        assertTrue(storage.server.takeRequest(30, TimeUnit.SECONDS).getPath().endsWith("/list1.jpg"));
        await(() -> logged("onSuccess"));
    }

    @Test
    public void startDownloadFetchesTheJpgRangedIntoDir() throws Exception {
        byte[] data = write(new File(userDir, "photo.jpg"), 300_000);
        open();
        tap(R.id.btn_start_download);
        await(() -> logged("onSuccess"));
        assertArrayEquals(data, Files.readAllBytes(new File("dir/photo.jpg").toPath()));
        // No photo.jpg.temp is left beside the finished file.
        assertFalse(new File("dir/photo.jpg.temp").exists());
        assertTrue(logged("onProgress"));
        // A fresh download asks for the whole 300 000 bytes: bytes=0-299999.
        assertEquals("bytes=0-299999", lastRequest().getHeader("Range"));
    }

    @Test
    public void stopKeepsTheOffsetAndTheNextStartAsksOnlyForTheRest() throws Exception {
        byte[] data = write(new File(userDir, "resume.jpg"), 300_000);
        open();
        tapOnFirst("onProgress", R.id.btn_stop_download);
        tap(R.id.btn_start_download);
        // Waits only until stop has run. The offset file is then read while the download stands
        // still.
        await(tapped::get);
        File offsetFile = new File("dir/.temp/resume.jpg.txt");
        // The offset file holds the count of bytes already saved, as decimal text.
        long offset = Long.parseLong(new String(Files.readAllBytes(offsetFile.toPath())));
        // Strictly between 0 and the size: some data arrived, and the file was not finished.
        assertTrue(offset > 0 && offset < data.length);

        tap(R.id.btn_start_download);
        await(() -> logged("onSuccess"));
        // The resumed request starts at the saved offset. For example, offset 100000 gives
        // bytes=100000-299999.
        assertEquals("bytes=" + offset + "-299999", lastRequest().getHeader("Range"));
        assertArrayEquals(data, Files.readAllBytes(new File("dir/resume.jpg").toPath()));
        // A finished download removes its offset file.
        assertFalse(offsetFile.exists());
    }

    @Test
    public void aDownloadResumesPastTwoGibibytes() throws Exception {
        // 2^31 = 2147483648 does not fit in an int, so the offset, seek and Range must all use
        // long.
        long offset = 1L << 31;
        byte[] tail = new byte[1000];
        new Random().nextBytes(tail);
        // Seeking past the end before writing makes a file of 2147484648 bytes. Only the last 1000
        // bytes are chosen data.
        try (RandomAccessFile cloudFile = new RandomAccessFile(new File(userDir, "big.jpg"), "rw")) {
            cloudFile.seek(offset);
            cloudFile.write(tail);
        }
        File offsetFile = new File("dir/.temp/big.jpg.txt");
        offsetFile.getParentFile().mkdirs();
        // Writing the offset file by hand, as if 2^31 bytes had already arrived, makes the next
        // start ask only for the last 1000.
        Files.write(offsetFile.toPath(), String.valueOf(offset).getBytes());
        open();
        tap(R.id.btn_start_download);
        await(() -> logged("onSuccess"));
        // That is bytes=2147483648-2147484647.
        assertEquals("bytes=" + offset + "-" + (offset + 999), lastRequest().getHeader("Range"));
        byte[] read = new byte[1000];
        try (RandomAccessFile downloaded = new RandomAccessFile("dir/big.jpg", "r")) {
            downloaded.seek(offset);
            downloaded.readFully(read);
        }
        // Deleted before the assertion, so a failing test does not leave a 2 GiB file in dir/.
        new File("dir/big.jpg").delete();
        assertArrayEquals(tail, read);
    }

    @Test
    public void uploadSendsAaaMp4ByMultipartAndAMissingFileShowsTheToast() throws Exception {
        open();
        tap(R.id.btn_upload);
        // With no aaa.mp4 yet, the tap only shows the toast.
        assertEquals(activity.getString(R.string.there_is_no_this_file), ShadowToast.getTextOfLatestToast());

        byte[] data = write(new File(Environment.getExternalStorageDirectory(), "OSS_DOWNLOAD/" + USER + "/aaa.mp4"),
                600_000);
        // 600 000 bytes in parts of 262 144 bytes at most gives 262144 + 262144 + 75712, so three
        // parts.
        tap(R.id.btn_upload);
        await(() -> logged("onSuccess"));
        assertArrayEquals(data, Files.readAllBytes(new File(userDir, "aaa.mp4").toPath()));
        // initiate, three parts of 256 KiB at most, complete
        assertEquals(5, storage.server.getRequestCount());
    }

    /** Taps stop upload at the upload's first callback that logs the word; the upload ends in onFailure. */
    private void stopUploadOnFirst(String word) throws Exception {
        // The same 600 000-byte file, so the upload is multipart and logs progress that stop can
        // hook on.
        write(new File(Environment.getExternalStorageDirectory(), "OSS_DOWNLOAD/" + USER + "/aaa.mp4"), 600_000);
        open();
        tapOnFirst(word, R.id.btn_stop_upload);
        tap(R.id.btn_upload);
        await(() -> logged("onFailure"));
        // On the server only the complete call writes the object, and a stopped upload never sends
        // it.
        assertFalse(new File(userDir, "aaa.mp4").exists());
    }

    @Test
    public void stopUploadCancelsTheMultipartUpload() throws Exception {
        stopUploadOnFirst("onProgress");
    }

    @Test
    public void stopBeforeTheUploadTaskIsMadeCancelsItToo() throws Exception {
        // Stops at onStart, before any part is sent; the upload must still end in onFailure with
        // no object stored.
        stopUploadOnFirst("onStart");
    }
}
