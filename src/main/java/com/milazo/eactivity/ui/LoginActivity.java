/*
 * Signs a user in against the server and returns the result to the screen that launched it. One
 * shared listener routes clicks: back closes the screen, register and forgot-password open
 * WebViewBox, and login checks both trimmed fields before calling login. login posts the
 * credentials with Volley. parseNetworkResponse stores the cookie header, then onResponse parses
 * the JSON into a Login; on success it writes the profile and token to two preference files,
 * returns nickname and avatar as the activity result and finishes. The loading indicator shown at
 * the start is hidden on success, on rejected login and on network error.
 */
package com.milazo.eactivity.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.Login;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class LoginActivity extends BaseActivity
{
	private String TAG = "LoginActivity";
	// UI相关
	private ImageButton backButton;
	private EditText usernameEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private Button registerButton;
	private TextView forgetPasswordText;

	// Data相关
	private String loginUrl = baseUrl + "/app/user_api/login";
	private String registerUrl = "http://account.example/user/register?sid=16&mapp=1";
	private String findPasswordUrl = "http://account.example/user/password/find-types?mapp=1";
	/**
	 * Holds the last parsed response; onResponse also assigns it to currentLogin.
	 */
	private Login login;

	// 网络请求
	private RequestQueue requestQueue;

	// GSON
	private Gson gson;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	/**
	 * 初始化主要View
	 */
	public void initViews()
	{
		// Gson and the request queue are created here, before any click can reach login, which
		// needs both; onDestroy stops the queue again.
		gson = new Gson();
		requestQueue = Volley.newRequestQueue(this);
		backButton = (ImageButton) this.findViewById(R.id.loginBackBtn);
		usernameEdit = (EditText) this.findViewById(R.id.usernameEdit);
		passwordEdit = (EditText) this.findViewById(R.id.pswEdit);
		loginButton = (Button) this.findViewById(R.id.loginBtn);
		registerButton = (Button) this.findViewById(R.id.registerBtn);
		forgetPasswordText = (TextView) this.findViewById(R.id.forgetPsw);

		// 设置TextView下划线
		forgetPasswordText.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		// 抗锯齿
		forgetPasswordText.getPaint().setAntiAlias(true);

		// clickListener is a field initializer, so it already exists when onCreate reaches this
		// point; all four views share it, and a new clickable view needs its own branch in
		// onClick.
		backButton.setOnClickListener(clickListener);
		loginButton.setOnClickListener(clickListener);
		registerButton.setOnClickListener(clickListener);
		forgetPasswordText.setOnClickListener(clickListener);

	}

	/**
	 * Tells the views apart by comparing the clicked view with the stored fields, so only the four
	 * registered views reach a branch.
	 */
	private OnClickListener clickListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			if (v.equals(backButton))
			{
				finish();
			}
			else if (v.equals(loginButton))
			{
				// Both values are trimmed, so input of only spaces counts as empty, and the
				// trimmed password is what gets sent: " abc " posts "abc". The username is checked
				// first, so with both fields empty only the username error appears.
				String username = usernameEdit.getText().toString().trim();
				String psw = passwordEdit.getText().toString().trim();
				if (username.equals(""))
					Toast.makeText(
							LoginActivity.this,
							R.string.username_empty_error,
							Toast.LENGTH_LONG).show();
				else if (psw.equals(""))
					Toast.makeText(
							LoginActivity.this,
							R.string.psw_empty_error,
							Toast.LENGTH_LONG).show();
				else
					login(username, psw);
			}
			else if (v.equals(registerButton))
			{
				// WebViewBox receives the page through the "url" extra and its heading, taken from
				// a string resource, through "title".
				Intent intent = new Intent(LoginActivity.this,
						WebViewBox.class);
				intent.putExtra("url", registerUrl);
				intent.putExtra("title", getResources().getString(
						R.string.register));
				startActivity(intent);
			}
			else if (v.equals(forgetPasswordText))
			{
				Intent intent = new Intent(LoginActivity.this,
						WebViewBox.class);
				intent.putExtra("url", findPasswordUrl);
				intent.putExtra("title", getResources().getString(
						R.string.forget_psw));
				startActivity(intent);
			}
		}

	};

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the dispatch threads that Volley.newRequestQueue started in initViews.
		requestQueue.stop();
	}


	/**
	 * 登陆
	 */
	public void login(final String username, final String psw)
	{
		// The indicator shown here is hidden again on every path through both listeners; for
		// example, a wrong password gives isAuthentication false, the login_failed toast,
		// hideLoading, and the screen stays open.
		showLoading();
		// Post请求
		StringRequest login_request = new StringRequest(
				Request.Method.POST, loginUrl,
				new Response.Listener<String>()
				{
					@Override
					public void onResponse(
							String response)
					{
						// 响应中含有token，不写入日志
						Log.i(TAG,
								"login response received");
						// Volley calls this on the main thread after parseNetworkResponse has run.
						// currentLogin and appFlag are set before the authentication check, so
						// they change even when login is rejected.
						login = gson.fromJson(
								response, Login.class);
						currentLogin = login;
						appFlag = true;
						if (login
								.isAuthentication())
						{
							String nickname = login
									.getUser()
									.getNick_name();
							String avatar = login
									.getUser()
									.getAvatar();
							// Profile fields go to LOGIN_PREFS_NAME; "authentication" is stored as
							// the string "true", not as a boolean.
							SharedPreferences.Editor editor = getSharedPreferences(
									LOGIN_PREFS_NAME,
									MODE_PRIVATE)
									.edit();
							editor.putString(
									"authentication",
									"true");
							editor.putString(
									"uid",
									login.getUser()
											.getUid());
							editor.putString(
									"nickname",
									nickname);
							editor.putString(
									"phone",
									login.getUser()
											.getPhone());
							editor.putString(
									"profession",
									login.getUser()
											.getProfession());
							editor.putString(
									"realname",
									login.getUser()
											.getReal_name());
							editor.putString(
									"avatar",
									avatar);
							editor.putString(
									"birthday",
									login.getUser()
											.getBirthday());
							editor.putString(
									"company",
									login.getUser()
											.getCompany());
							editor.putString(
									"address",
									login.getUser()
											.getAddress());
							editor.putString(
									"phone_email",
									login.getUser()
											.getPhone_email());
							editor.putString(
									"token",
									login.getToken());
							// commit writes synchronously, so the values are stored before token,
							// the result and finish are handled.
							editor.commit();
							// 保存token
							token = login.getToken();
							
							// SIGN FORM
							SharedPreferences.Editor signForm_editor = getSharedPreferences(
									SIGN_FORM_PREFS_NAME,
									MODE_PRIVATE)
									.edit();
							// Copies real name, phone and phone_email into SIGN_FORM_PREFS_NAME;
							// the name key here is "real_name", whereas the login file uses
							// "realname".
							signForm_editor.putString(
									"real_name",
									login.getUser()
											.getReal_name());
							signForm_editor.putString(
									"phone",
									login.getUser()
											.getPhone());
							signForm_editor.putString(
									"phone_email",
									login.getUser()
											.getPhone_email());
							signForm_editor.commit();

							// 需要传递的内容
							Intent data = LoginActivity.this
									.getIntent();
							// The launching intent is reused as the result, so its original extras
							// go back to the caller together with nickname and avatar.
							data.putExtra(
									"nickname",
									nickname);
							data.putExtra(
									"avatar",
									avatar);
							LoginActivity.this
									.setResult(
											Activity.RESULT_OK,
											data);
							LoginActivity.this
									.finish();
						}
						else
						{
							Toast.makeText(
									LoginActivity.this,
									R.string.login_failed,
									Toast.LENGTH_SHORT)
									.show();
						}
						// Also runs after finish(), which only schedules the close.
						hideLoading();
					}
				}, new Response.ErrorListener()
				{
					@Override
					public void onErrorResponse(VolleyError error)
					{
						// Any Volley error hides the indicator and shows the generic network error
						// toast.
						hideLoading();
						Toast.makeText(LoginActivity.this, R.string.net_work_error, Toast.LENGTH_SHORT).show();
					}
				})
		{
			// 携带的请求参数
			@Override
			protected Map<String, String> getParams()
			{
				// Volley calls getParams to build the form-encoded POST body.
				Map<String, String> params = new HashMap<String, String>();
				params.put("username",
						username);
				params.put("password",
						psw);
				return params;
			}
			// 从响应头中取出cookie
			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response)
			{
				// Runs on a Volley worker thread before onResponse. Header names are matched with
				// contains rather than equals; the headers map holds one value per name, and break
				// keeps only the first matching key.
				Iterator i = response.headers
						.keySet().iterator();
				while (i.hasNext())
				{
					String key = (String) i
							.next();
					if (key.contains(SET_COOKIE_HEADER))
					{
						String value = response.headers
								.get(key);

						// 保存cookie以备使用
						SharedPreferences.Editor login_editor = getSharedPreferences(
								LOGIN_PREFS_NAME,
								MODE_PRIVATE)
								.edit();
						login_editor.putString(
								"cookie",
								value);
						// 提交保存
						login_editor
								.commit();
						break;
					}
				}
				// The body is still parsed by StringRequest, so onResponse gets the same string it
				// would without this override.
				return super.parseNetworkResponse(response);
			}
		};

		// 加入请求列表
		requestQueue.add(login_request);

	}
}
