/*
 * Builds time-limited signed download URLs for objects in the user's cloud storage bucket, with
 * one entry point for photos and one for videos. Both go through getCloudUrl, which picks the
 * host, gets a client from the OssManager singleton using the token's credentials, and signs the
 * object key. Each entry point then logs the URL with its query string removed. A null result
 * means the token or info was missing, or signing failed.
 */
package com.velravik.oss.util;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.velravik.oss.manager.OssManager;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudInfo;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudToken;

public class OSSUtil {
    public static String getPhotoUrl(Context ct, String cloudFileName, UserCloudToken cloudToken, UserCloudInfo cloudInfo, boolean isThumb) {
        if (isThumb) {
            String cloud_file_name = cloudFileName+ "@50h";
            String cloudUrl = getCloudUrl(ct, cloud_file_name, cloudToken, cloudInfo, true);
            LogUtil.i("OSSUtil", "pic_url = " + stripQuery(cloudUrl));
            return cloudUrl;
        } else {
            String cloudUrl = getCloudUrl(ct, cloudFileName, cloudToken, cloudInfo, true);
            LogUtil.i("OSSUtil", "pic_url = " + stripQuery(cloudUrl));
            return cloudUrl;
        }

    }

    /**
     * Signs against the info's cloud URL host rather than the photo host used for pictures.
     */
    public static String getVideoUrl(Context ct, String cloudFileName, UserCloudToken cloudToken, UserCloudInfo cloudInfo) {
        String cloudUrl = getCloudUrl(ct, cloudFileName, cloudToken, cloudInfo, false);
        LogUtil.i("OSSUtil", "video_url = " + stripQuery(cloudUrl));
        return cloudUrl;
    }


    /**
     * Returns null when either the token or the info is null, before any client is requested.
     */
    private static String getCloudUrl(Context ct, String cloudFileName, UserCloudToken cloudToken, UserCloudInfo cloudInfo, boolean isPicUrl) {
        if (cloudToken == null || cloudInfo == null) {
            return null;
        }
        String cloud_buket = cloudInfo.getCloudBucket();
        String host_name = isPicUrl ? cloudInfo.getPhotoUrl() : cloudInfo.getCloudUrl();
        String access_id = cloudToken.getCloudKeyId();
        String access_key = cloudToken.getCloudKeySecret();
        String token = cloudToken.getCloudToken();
        long expireTime = cloudToken.getCloudExpireTime();
        OssManager ossManager = OssManager.getInstance();
        OSSClient ossClient = ossManager.getOssClient(ct, access_id, access_key, token, expireTime, host_name);
        //远程目录
        String site_path = cloudInfo.getSitePath();
        // Drops the site path's first character, so "/pics/" plus "a.jpg" gives the key
        // "pics/a.jpg".
        String objectKey = site_path.substring(1) + cloudFileName;
        String url = null;
        // The expiry time is treated as epoch seconds: one 600 seconds ahead of now yields a URL
        // valid for 600 seconds.
        try {
            // The signed URL expires with the token; the SDK takes the seconds it stays valid.
            url = ossClient.presignConstrainedObjectURL(cloud_buket, objectKey,
                    expireTime - System.currentTimeMillis() / 1000);
        } catch (ClientException e) {
            // A signing failure is printed and reported as null, the same as missing input.
            e.printStackTrace();
            url = null;
        }
        return url;
    }

    // The signed query string carries credentials, so only the part before it is logged.
    private static String stripQuery(String url) {
        if (url == null) {
            return null;
        }
        // A URL with no '?' is returned whole.
        int queryStart = url.indexOf('?');
        return queryStart < 0 ? url : url.substring(0, queryStart);
    }


}
