/*
 * Takes a user name and password and logs in to the platform through Session.login. A click on the
 * login button goes through onClick to login, and the result comes back to an anonymous
 * PlatformResultHandler. On success, the handler gives the new session and its server path to the
 * VelravikCloud singleton and then opens OssActivity.
 */
package com.velravik.oss.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velravik.video.comm.entity.AppType;
import com.velravik.video.sdk.cloud.storage.VelravikCloud;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.base.PlatformResult;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.PlatformResultHandler;
import com.example.ossdemo.R;

public class MainActivity extends Activity implements View.OnClickListener{

	private EditText userNameEditTv;
	private EditText userPwdEditTv;
	private Button loginBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		userNameEditTv = findViewById(R.id.user_name_edit);
		userPwdEditTv = findViewById(R.id.user_pwd_edit);
		loginBtn = findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		
		// The fields are prefilled so that a login can be sent right after launch without typing.
		userNameEditTv.setText("demo.user@mail.example");
		userPwdEditTv.setText("YOUR_PASSWORD");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the login button has this listener set, so any other id is ignored.
		if (R.id.login_btn == id) {
			login();
		}
	}
	
	private void login() {
		String userName = userNameEditTv.getText().toString();
		String userPwd = userPwdEditTv.getText().toString();
		// Nothing is sent if either field is empty, and no message is shown. TextUtils.isEmpty
		// treats null and zero-length text the same way.
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPwd)) {
			Session.login(0, userName, userPwd, AppType.ANDROID, "", new PlatformResultHandler() {
				
				@Override
				public void onSuccess(PlatformResult result) {
					// The session must reach VelravikCloud before OssActivity starts, because
					// OssActivity reads Session.getSession() while it is being constructed and
					// lists cloud objects in its onCreate.
					VelravikCloud.getVelravikCloud().setSession(Session.getSession());
					// The cloud base URL is taken from the server path in the login result, so
					// later cloud calls go to that server.
					VelravikCloud.getVelravikCloud().setVelravikCloudUrl(Session.getSession().getServerPath());
					startActivity(new Intent(MainActivity.this, OssActivity.class));
				}
				
				@Override
				public void onOtherFailure(PlatformResult result, HttpException t) {
				}
				
				@Override
				public void onCommandExecFailure(PlatformResult result, int errorCode) {
				}
			});
		}

	}
}
