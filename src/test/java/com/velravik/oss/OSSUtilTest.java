/*
 * Checks the signed URLs that OSSUtil builds from the signed-in user's token and storage info. The
 * plain photo URL, the thumbnail URL and the video URL must each return the stored bytes when
 * fetched over HTTPS from the test server, and each must expire when the token does. If either the
 * token or the info is missing, no URL is built.
 */
package com.velravik.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.velravik.oss.util.OSSUtil;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudInfo;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class OSSUtilTest extends CloudCase {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signedPhotoThumbnailAndVideoUrlsServeTheFile() throws Exception {
        byte[] data = write(new File(userDir, "p.jpg"), 2000);
        login(USER);
        UserCloudToken token = VelravikCloudToken.newInstance().getUserCloudToken();
        UserCloudInfo info = VelravikUserCloudInfo.getVelravikUserCloudInfo().getUserCloudInfo();
        String thumbnail = OSSUtil.getPhotoUrl(context, "p.jpg", token, info, true);
        // Segment 1 is the name after the user's folder: /<user>/p.jpg@50h gives p.jpg@50h. The
        // server strips the @50h rule and serves the plain file.
        assertEquals("p.jpg@50h", HttpUrl.parse(thumbnail).pathSegments().get(1));
        for (String url : new String[] {OSSUtil.getPhotoUrl(context, "p.jpg", token, info, false), thumbnail,
                OSSUtil.getVideoUrl(context, "p.jpg", token, info)}) {
            // A default OkHttpClient can connect because the server's TLS key is loaded from the
            // trust store the JVM uses. The Expires check allows the two times to differ by 1.
            assertArrayEquals(data, new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()
                    .body().bytes());
            // the URL expires with the token
            assertEquals(token.getCloudExpireTime(), Long.parseLong(HttpUrl.parse(url).queryParameter("Expires")), 1);
        }
    }

    @Test
    public void noTokenOrNoInfoGivesNoUrl() {
        // Each assertion below leaves out exactly one of a complete-looking token and info, so a
        // null result can only come from the missing argument.
        UserCloudToken token = new UserCloudToken("id", "secret", "token", 0);
        UserCloudInfo info = new UserCloudInfo("velravik", "localhost", "localhost", "/" + USER + "/");
        assertNull(OSSUtil.getPhotoUrl(context, "p.jpg", null, info, false));
        assertNull(OSSUtil.getPhotoUrl(context, "p.jpg", token, null, true));
        assertNull(OSSUtil.getVideoUrl(context, "p.jpg", null, info));
        assertNull(OSSUtil.getVideoUrl(context, "p.jpg", token, null));
    }
}
