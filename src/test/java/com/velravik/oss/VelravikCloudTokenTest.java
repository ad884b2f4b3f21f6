/*
 * Checks how VelravikCloudToken and VelravikUserCloudInfo cache per signed-in user. Tokens are
 * reused for the same user and fetched again for another user or once expired. Platform failures
 * surface as TokenFaileException, with a server-error or a network-error message. Storage info is
 * fetched once per user and is null for an unknown user. Tests make a user's folder under the root
 * before signing in as that user; "nobody" never has one.
 */
package com.velravik.oss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.velravik.oss.exception.TokenFaileException;
import com.velravik.video.comm.entity.ApiType;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudInfo;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VelravikCloudTokenTest extends CloudCase {
    /**
     * One object serves every login in a test, so a change in results shows the cache follows the
     * signed-in user.
     */
    private final VelravikCloudToken tokens = VelravikCloudToken.newInstance();

    @Test
    public void tokensAreCachedForTheSameUserAndFetchedForAnother() throws Exception {
        login(USER);
        UserCloudToken user = tokens.getUserCloudToken();
        UserCloudToken device = tokens.getDeviceCloudToken();
        // assertSame: a second call for the same user must return the cached object itself, not an
        // equal one.
        assertSame(user, tokens.getUserCloudToken());
        assertSame(device, tokens.getDeviceCloudToken());

        new File(root, "other").mkdir();
        login("other");
        assertNotSame(user, tokens.getUserCloudToken());
        assertNotSame(device, tokens.getDeviceCloudToken());
    }

    @Test
    public void aTokenThatExpiresNowIsFetchedAgain() throws Exception {
        new File(root, "expiring").mkdir();
        // A lifetime of 0 makes each token expire as soon as it is issued, so every call fetches
        // again. The property is cleared in finally so later tests get the default lifetime.
        System.setProperty("velravik.tokenLifetime", "0");
        try {
            login("expiring");
            assertNotSame(tokens.getUserCloudToken(), tokens.getUserCloudToken());
            assertNotSame(tokens.getDeviceCloudToken(), tokens.getDeviceCloudToken());
        } finally {
            System.clearProperty("velravik.tokenLifetime");
        }
    }

    @Test
    public void platformErrorsBecomeTokenFaileException() throws Exception {
        login(USER);
        tokens.getUserCloudToken();
        tokens.getDeviceCloudToken();
        // The earlier fetches filled the cache. Switching to a user with no folder must still
        // fail, so cached tokens of the previous user are not handed out.
        login("nobody");
        assertEquals("服务器错误,请求文件下载信息失败!", assertThrows(TokenFaileException.class,
                tokens::getUserCloudToken).getMessage());
        assertEquals("服务器错误,请求文件下载信息失败!", assertThrows(TokenFaileException.class,
                tokens::getDeviceCloudToken).getMessage());
        // The failure repeats on the next call, so no failed result is kept as a token.
        assertThrows(TokenFaileException.class, tokens::getDeviceCloudToken);
        OssHttpClientTest.Ended ended = new OssHttpClientTest.Ended();
        // A download needs the same token, and its TokenFaileException must come through onFailure
        // instead of being thrown to the caller.
        new OssHttpClient().download("dir", "x.jpg", OssHttpClientTest.info("x.jpg"), true, ended);
        assertTrue(ended.await().failure instanceof TokenFaileException);

        // Pointing the root at a folder that does not exist and initializing the SDK again gives
        // the network-error message instead of the server-error one.
        System.setProperty("velravik.root", new File(root, "missing").getPath());
        try {
            Velravik.initialize(RuntimeEnvironment.getApplication(), ApiType.SMART_HOME, "");
            login("unreachable");
            assertEquals("网络错误,请求文件下载信息失败!", assertThrows(TokenFaileException.class,
                    tokens::getUserCloudToken).getMessage());
            assertEquals("网络错误,请求文件下载信息失败!", assertThrows(TokenFaileException.class,
                    tokens::getDeviceCloudToken).getMessage());
        } finally {
            // Restored in finally because system properties are shared with every later test.
            System.setProperty("velravik.root", root.getPath());
        }
    }

    @Test
    public void storageInfoIsFetchedOncePerUser() throws Exception {
        VelravikUserCloudInfo infos = VelravikUserCloudInfo.getVelravikUserCloudInfo();
        login(USER);
        UserCloudInfo info = infos.getUserCloudInfo();
        assertEquals("/" + USER + "/", info.getSitePath());
        assertSame(info, infos.getUserCloudInfo());

        new File(root, "other").mkdir();
        login("other");
        assertEquals("/other/", infos.getUserCloudInfo().getSitePath());
        login("nobody");
        // An unknown user gives null here, not an exception as the token calls do.
        assertNull(infos.getUserCloudInfo());
    }
}
