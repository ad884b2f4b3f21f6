/*
 * Returns cloud tokens for the current session user, caching one device token and one user token
 * in static fields. Each getter runs under its own lock. It reuses the cached token only while the
 * session user ID matches the recorded one and the token has not expired. Otherwise it fetches a
 * fresh list from VelravikCloud synchronously and caches the first entry. Failures surface as
 * TokenFaileException, and a failed fetch leaves the cache unset or holding the stale token, so
 * the next call retries.
 */
package com.velravik.oss;

import android.text.TextUtils;

import com.velravik.oss.exception.TokenFaileException;
import com.velravik.video.sdk.cloud.storage.VelravikCloud;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudToken;
import com.velravik.video.sdk.cloud.storage.result.GetUserCloudTokenResult;
import com.velravik.video.sdk.cloud.storage.result.GetUserDeviceCloudTokenResult;
import com.velravik.video.sdk.platform.entity.Session;

import java.util.List;

/**
 * 获取cloudToken的类 按账号缓存, 过期或切换账号时重新获取
 * 
 */
public class VelravikCloudToken {

  private static VelravikCloudToken util;

  private VelravikCloudToken() {}

  /**
   * The method is synchronized on the class, so concurrent first calls still create only one
   * instance, and both token caches are shared through it.
   */
  public synchronized static VelravikCloudToken newInstance() {
    if (util == null) {
      util = new VelravikCloudToken();
    }
    return util;
  }

  /**
   * Guards only the device-token fields, so a device-token fetch does not block a user-token fetch
   * running in another thread.
   */
  private Object devCloudTokenLock = new Object();
  private static String cacheUserID;
  private static UserCloudToken cacheDeviceCloudToken;

  public UserCloudToken getDeviceCloudToken() throws TokenFaileException {
    synchronized (devCloudTokenLock) {
      UserCloudToken deviceCloudToken;
      Session session = Session.getSession();
      // The user ID is recorded before the fetch. If the fetch throws, the cached token stays
      // null, so the next call for the same user takes the null branch and fetches again.
      if (cacheUserID == null) {
        cacheUserID = session.getUserId();
        deviceCloudToken = doUserDeviceCloudToken(session);
      } else {
        if (TextUtils.equals(cacheUserID, session.getUserId())) {// 如果这两个用户相同的话
          if (cacheDeviceCloudToken == null) {// 如果没有值就重新获取CloudToken
            deviceCloudToken = doUserDeviceCloudToken(session);
          } else {
            // 如果已经过期就重新获取Clound Token
            long currentTimeSecond = System.currentTimeMillis() / 1000;
            long expireTimeSecond = cacheDeviceCloudToken.getCloudExpireTime();
            // The expire time is compared in whole seconds and the check is inclusive. For
            // example, with a current time of 1,700,000,000 s and an expire time of 1,700,000,000,
            // the token counts as expired and is fetched again.
            if (currentTimeSecond >= expireTimeSecond) {
              deviceCloudToken = doUserDeviceCloudToken(session);
            } else {
              deviceCloudToken = cacheDeviceCloudToken;// 返回缓存的用户的Token
            }
          }
        } else {// 如果两者用户的ID不一致 那么重新获取clound Token
          // The user changed, so the new user id is recorded and the other user's token dropped before
          // fetching the new token.
          cacheUserID = session.getUserId();
          cacheDeviceCloudToken = null;
          deviceCloudToken = doUserDeviceCloudToken(session);
        }
      }
      return deviceCloudToken;
    }
  }

  /**
   * 获取用户的设备CloudToken, 取列表中的第一个并缓存
   * 
   * @throws TokenFaileException
   */
  private UserCloudToken doUserDeviceCloudToken(Session session) throws TokenFaileException {
    // A transport error is checked before the server error code, so a failed request always
    // reports the network message. An empty or null list is reported as missing permission.
    UserCloudToken token;
    VelravikCloud cloud = VelravikCloud.getVelravikCloud();
    cloud.setSession(session);
    cloud.setVelravikCloudUrl(session.getServerPath());
    GetUserDeviceCloudTokenResult infoRes = cloud.getUserDeviceCloudToken(0);
    if (infoRes.getHttpException() != null) {
      throw new TokenFaileException("网络错误,请求文件下载信息失败!");
    } else if (infoRes.getErrorCode() != 0) {
      throw new TokenFaileException("服务器错误,请求文件下载信息失败!");
    } else {
      List<UserCloudToken> cloudTokenList = infoRes.getUserCloudTokenList();
      if (cloudTokenList == null || cloudTokenList.size() <= 0) {
        throw new TokenFaileException("没有下载文件权限,请检查是否拥有文件下载权限!");
      } else {
        token = cloudTokenList.get(0);
        // Only a successful fetch writes the cache. After a failure it keeps whatever it held
        // before, which is null after a user change.
        cacheDeviceCloudToken = token;
      }
    }
    return token;
  }


  /**
   * A separate lock and separate user-ID field, so switching users is tracked independently for
   * user tokens and device tokens.
   */
  private Object userCloudTokenLock = new Object();
  // 用户CloudToken所属的用户ID, 与设备Token的缓存分开记录
  private static String cacheTokenUserID;
  private static UserCloudToken cacheUserCloudToken;

  /**
   * Same caching rules as the device-token getter, including the inclusive seconds-based expiry
   * check, but it uses the user-token fields and fetch.
   */
  public UserCloudToken getUserCloudToken() throws TokenFaileException {
    synchronized (userCloudTokenLock) {
      UserCloudToken userCloudToken;
      Session session = Session.getSession();
      if (cacheTokenUserID == null) {
        cacheTokenUserID = session.getUserId();
        userCloudToken = doUserCloudToken(session);
      } else {
        if (TextUtils.equals(cacheTokenUserID, session.getUserId())) {// 如果这两个用户相同的话
          if (cacheUserCloudToken == null) {// 如果没有值就重新获取CloudToken
            userCloudToken = doUserCloudToken(session);
          } else {
            // 如果已经过期就重新获取Clound Token
            long currentTimeSecond = System.currentTimeMillis() / 1000;
            long expireTimeSecond = cacheUserCloudToken.getCloudExpireTime();
            if (currentTimeSecond >= expireTimeSecond) {
              userCloudToken = doUserCloudToken(session);
            } else {
              userCloudToken = cacheUserCloudToken;// 返回缓存的用户的Token
            }
          }
        } else {// 如果两者用户的ID不一致 那么重新获取clound Token
          cacheTokenUserID = session.getUserId();
          cacheUserCloudToken = null;
          userCloudToken = doUserCloudToken(session);
        }
      }
      return userCloudToken;
    }
  }

  /**
   * 获取用户的CloudToken, 取列表中的第一个并缓存
   * 
   * @throws TokenFaileException
   */
  private UserCloudToken doUserCloudToken(Session session) throws TokenFaileException {
    UserCloudToken token;
    VelravikCloud cloud = VelravikCloud.getVelravikCloud();
    cloud.setSession(session);
    cloud.setVelravikCloudUrl(session.getServerPath());
    // Same error handling as the device fetch, but calls the user-token API with argument 1 and
    // reads a different result type.
    GetUserCloudTokenResult infoRes = cloud.getUserCloudToken(1);
    if (infoRes.getHttpException() != null) {
      throw new TokenFaileException("网络错误,请求文件下载信息失败!");
    } else if (infoRes.getErrorCode() != 0) {
      throw new TokenFaileException("服务器错误,请求文件下载信息失败!");
    } else {
      List<UserCloudToken> cloudTokenList = infoRes.getUserCloudTokenList();
      if (cloudTokenList == null || cloudTokenList.size() <= 0) {
        throw new TokenFaileException("没有下载文件权限,请检查是否拥有文件下载权限!");
      } else {
        token = cloudTokenList.get(0);
        cacheUserCloudToken = token;
      }
    }
    return token;
  }

}
