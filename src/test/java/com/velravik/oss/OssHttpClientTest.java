/*
 * Runs OssHttpClient transfers against the test server for a signed-in user and checks how each
 * ends through a latch-based callback. A public upload must go as a single PUT carrying the
 * public-read ACL. Downloads with the default token and with the device token must both land whole
 * in dir/. A 404 from the server must reach onFailure as a ServiceException with that status.
 */
package com.velravik.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.sdk.android.oss.ServiceException;
import com.velravik.video.sdk.cloud.storage.entity.DownLoadObjectInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class OssHttpClientTest extends CloudCase {

    /** Records how a transfer ended. */
    static class Ended implements OssHttpClient.RequestCallBack {
        /**
         * There is one count, so the first of onSuccess or onFailure releases await, and any later
         * end goes unseen.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on the transfer's thread and read on the test thread once the latch opens.
         */
        volatile Exception failure;

        public void onStart(String tag) {
        }

        public void onProgress(String tag, long total, long current) {
        }

        public void onSuccess(String tag) {
            done.countDown();
        }

        public void onFailure(String tag, Exception e, String msg) {
            failure = e;
            done.countDown();
        }

        Ended await() throws InterruptedException {
            // Fails the test after 30 seconds with no end, instead of hanging.
            assertTrue(done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void signIn() {
        login(USER);
    }

    static DownLoadObjectInfo info(String name) {
        // The arguments are the bucket, the host published for this test, the user's folder as
        // site path, and the object name. velravik.host is read at call time, so the info follows
        // each test's new port.
        return new DownLoadObjectInfo("velravik", System.getProperty("velravik.host"), "/" + USER + "/", name);
    }

    @Test
    public void publicUploadIsOnePutWithPublicReadAcl() throws Exception {
        File local = new File(root, "public.jpg");
        byte[] data = write(local, 1000);
        Ended ended = new Ended();
        new OssHttpClient().upload(OssHttpClient.TokenType.CLOUD_TOKEN, local.getPath(), info("public.jpg"), ended,
                true);
        assertNull(ended.await().failure);
        // getRequestCount counts every request since the server started, so 1 rules out any extra
        // HEAD or multipart call.
        assertEquals(1, storage.server.getRequestCount());
        RecordedRequest put = storage.server.takeRequest();
        assertEquals("PUT", put.getMethod());
        assertEquals("public-read", put.getHeader("x-oss-object-acl"));
        assertArrayEquals(data, Files.readAllBytes(new File(userDir, "public.jpg").toPath()));
    }

    @Test
    public void downloadOnTheSinglePoolAndWithTheDeviceToken() throws Exception {
        byte[] data = write(new File(userDir, "whole.jpg"), 5000);
        Ended single = new Ended();
        // The overload without a TokenType. Both downloads read the same cloud object and save it
        // under different local names.
        new OssHttpClient().download("dir", "single.jpg", info("whole.jpg"), false, single);
        assertNull(single.await().failure);
        Ended device = new Ended();
        new OssHttpClient().download(OssHttpClient.TokenType.DEVICE_TOKEN, "dir", "device.jpg", info("whole.jpg"),
                true, device);
        assertNull(device.await().failure);
        assertArrayEquals(data, Files.readAllBytes(new File("dir/single.jpg").toPath()));
        assertArrayEquals(data, Files.readAllBytes(new File("dir/device.jpg").toPath()));
    }

    @Test
    public void aServerErrorReachesOnFailure() throws Exception {
        Ended ended = new Ended();
        new OssHttpClient().download(OssHttpClient.TokenType.CLOUD_TOKEN, "dir", "missing.jpg", info("missing.jpg"),
                true, ended);
        // missing.jpg was never written, so the server's read answers 404, and the status arrives
        // inside the ServiceException.
        assertEquals(404, ((ServiceException) ended.await().failure).getStatusCode());
    }
}
