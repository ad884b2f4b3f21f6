/*
 * Returns the first personal cloud storage info for the current session user and caches it per
 * user ID. Unlike the tokens it has no expiry check, so it is refetched only when nothing is
 * cached or the user changed. The fetch turns the asynchronous platform callback into a blocking
 * call with a one-permit semaphore. If the callback reports failure or an empty list, the cache
 * stays null and null is returned.
 */
package com.velravik.oss;

import android.text.TextUtils;

import com.velravik.oss.exception.TokenFaileException;
import com.velravik.video.sdk.cloud.storage.VelravikCloud;
import com.velravik.video.sdk.cloud.storage.constant.ServiceType;
import com.velravik.video.sdk.cloud.storage.entity.UserCloudInfo;
import com.velravik.video.sdk.cloud.storage.result.GetUserCloudInfoResult;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;

import java.util.List;
import java.util.concurrent.Semaphore;

public class VelravikUserCloudInfo {
	private static VelravikUserCloudInfo cloudInfo;
	private VelravikUserCloudInfo(){
	}
	/**
	 * Lazily creates the single instance with double-checked locking, so the class lock is taken
	 * only while no instance exists yet.
	 */
	public static VelravikUserCloudInfo getVelravikUserCloudInfo(){       
		if(cloudInfo==null){  
			synchronized (VelravikUserCloudInfo.class) {  
				if(cloudInfo==null){  
					cloudInfo=new VelravikUserCloudInfo();  
				}  
			}  
		}  
		return cloudInfo;  
	}

	private Object userCloudInfoLock = new Object();
	private String cacheUserID;
	private UserCloudInfo cacheUserCloudInfo;
	/**
	 * Nothing here throws in practice; a failed fetch shows up as a null return, and the next call
	 * for the same user tries again.
	 */
	public UserCloudInfo getUserCloudInfo() throws TokenFaileException {
		synchronized (userCloudInfoLock) {
			UserCloudInfo userCloudInfo;
			Session session = Session.getSession();
			if (cacheUserID == null) {
				cacheUserID = session.getUserId();
				userCloudInfo = doUserCloudInfo(session);
			} else {
				if (TextUtils.equals(cacheUserID, session.getUserId())) {// 如果这两个用户相同的话
					if (cacheUserCloudInfo == null) {// 如果没有值就重新获取CloudInfo
						userCloudInfo = doUserCloudInfo(session);
					} else {
						userCloudInfo = cacheUserCloudInfo;// 返回缓存的用户的CloudInfo
					}
				} else {// 如果两者用户的ID不一致 那么重新获取CloudInfo
					cacheUserID = session.getUserId();
					cacheUserCloudInfo = null;
					userCloudInfo = doUserCloudInfo(session);
				}
			}
			return userCloudInfo;
		}
	}
	/**
	 * Starts with one permit. A fetch holds it while the request is in flight, and a callback
	 * gives it back.
	 */
	private Semaphore semaphore = new Semaphore(1);  
	private UserCloudInfo doUserCloudInfo(Session session) throws TokenFaileException {
		VelravikCloud cloud = VelravikCloud.getVelravikCloud();
		cloud.setSession(session);
		cloud.setVelravikCloudUrl(session.getServerPath());
		try {
			// Taking the only permit before the request is what makes the second acquire below
			// wait until one of the three callbacks releases it.
			semaphore.acquire();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		cloud.getUserCloudInfo(1000, ServiceType.PERSONAL_CLOUD_STORAGE, null, null, new PlatformResultHandler() {
			@Override
			public void onSuccess(PlatformResult res) {
				GetUserCloudInfoResult infoRes = (GetUserCloudInfoResult) res;
				List<UserCloudInfo> cloudInfoList = infoRes.getUserCloudInfoList();
				if (cloudInfoList == null || cloudInfoList.size() == 0) {
					semaphore.release();
				} else {
					// Stores only the first entry of the list. The empty-list branch above
					// releases without storing, so the cache stays null.
					cacheUserCloudInfo = cloudInfoList.get(0);
					semaphore.release();
				}
			}

			@Override
			public void onOtherFailure(PlatformResult res, HttpException ex) {
				semaphore.release();
			}

			@Override
			public void onCommandExecFailure(PlatformResult res, int errorCode) {
				semaphore.release();
			}
		});
		try {
			// 阻塞，等待回调释放信号量
			semaphore.acquire();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Gives the permit back for the next fetch.
		semaphore.release();
		// Returns the field the callback wrote, which is null when the callback found nothing or
		// reported a failure.
		return cacheUserCloudInfo;
	}
}
