/*
 * Shows the details of an event to the user who published it, in two tabs: basic info filled from
 * the event endpoint, and a paged list of signed-up users filled from the user endpoint. onCreate
 * reads the event id and initViews builds the request queue and both adapters before the first
 * details request, so responses always find their targets. Responses fill fields and lists that
 * the adapters hold by reference, then notify them. needsRefresh links leaving for the editor with
 * a reload in onResume, and sendSwitchChanges keeps a programmatic revert of the attachment switch
 * from being sent back. Every request carries the saved login cookie as a header.
 */
package com.milazo.eactivity.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.MaterialDialog.ButtonCallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.DefaultInfoItemAdapter;
import com.milazo.eactivity.adapter.SignUpUsersListAdapter;
import com.milazo.eactivity.model.Default;
import com.milazo.eactivity.model.EventDetails;
import com.milazo.eactivity.model.EventUsers;
import com.milazo.eactivity.view.MyListView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.example.proguard.SessionHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我发布的活动详情页面。
 */
public class MyEventsDetailsActivity extends BaseActivity implements
		OnScrollListener {
	private static String logTag = "MyEventsDetailsActivity";
	private static String eventDetailsUrl = baseUrl + "/app/yl_api/event";
	private static String signUpUsersUrl = baseUrl + "/app/yl_api/event_users";
	private static String exportUrl = baseUrl + "/app/yl_api/export";
	private static String setAttachmentShowUrl = baseUrl
			+ "/app/yl_api/set_attachment_show";
	/**
	 * Index of the expanded sign-up row, or -1 for none. It is static, so it outlives a single
	 * instance; the list tab click and the item click both reset or toggle it.
	 */
	public static int selectedPosition = -1;

	private RequestQueue requestQueue;
	private Gson gson;

	private RelativeLayout defaultInfoTitleLayout, enteredListTitleLayout;
	private TextView titleText, defaultInfoText,
			enteredListText, defaultInfoLineText, enteredListLineText,
			viewCountText, signUpCountText, favoriteCountText, shareCountText,
			signUpUsersText, checkInUsersText, dataNullNotice;
	private LinearLayout defaultInfoLayout;
	private RelativeLayout signUpListLayout, activityDataLayout;
	private MyListView defaultInfoList;
	private CheckBox attachSwitch;
	private Button allInfoButton, exportButton;
	private ImageButton backButton;
	private ListView signUpList;
	private DefaultInfoItemAdapter defaultInfoAdapter;
	private SignUpUsersListAdapter signUpUsersAdapter;
	private MaterialDialog exportDialog;
	private EditText emailEditText;

	private String eventId = "";
	/**
	 * Set when the editor opens and by a refused sign-up load; onResume reads it once, reloads the
	 * details and clears it.
	 */
	private boolean needsRefresh = false;
	/**
	 * Normally true. It is set to false just before setAttachmentShow reverts the switch, and the
	 * listener turns it back to true after swallowing that one change.
	 */
	private boolean sendSwitchChanges = true;

	/**
	 * Start and end times as "yyyy-MM-dd kk:mm" strings, kept from the last details load and
	 * passed to the editor.
	 */
	private String startTime, endTime;

	/**
	 * Page requested by loadSignUpUsers. It is raised before a load-more request and lowered again
	 * when that request fails or is refused, so it matches the last page received.
	 */
	private int pageNumber = 1;

	/**
	 * Most recent page response; onScrollStateChanged reads its pagination total to decide whether
	 * another page exists.
	 */
	private EventUsers eventUsers;
	/**
	 * These three lists stay index-aligned: for user i, entry i of the info lists holds its
	 * "key：value" lines and its phone/email map. They are appended only in loadSignUpUsers and are
	 * shared with the adapter by reference.
	 */
	private List<EventUsers.Data> signUpUsers = new ArrayList<EventUsers.Data>();
	private ArrayList<ArrayList<String>> signUpUserInfoLists = new ArrayList<ArrayList<String>>();
	private ArrayList<HashMap<String, String>> signUpUserInfoMaps = new ArrayList<HashMap<String, String>>();
	private EventDetails eventDetails;

	/**
	 * Backing data of the basic info list, keyed by published_at, title, description, address and
	 * start_time; repeated loads overwrite the same keys.
	 */
	private HashMap<String, String> defaultInfoMap = new HashMap<String, String>();

	/**
	 * Parsed replies of the export and attachment-visibility requests, read only inside their own
	 * response handlers.
	 */
	private Default exportResult, setAttachmentResult;

	// 点击事件监听器。
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Buttons are told apart by identity, since one listener serves all six clickable
			// views.
			if (v.equals(backButton)) {
				finish();
			} else if (v.equals(defaultInfoTitleLayout)) {
				setTabState(View.VISIBLE, View.INVISIBLE, R.color.text_black, R.color.text_gray);
			} else if (v.equals(enteredListTitleLayout)) {
				// Switching to the list tab collapses any expanded row. Only the first visit loads
				// page 1, because later visits find the list already filled.
				selectedPosition = -1;
				setTabState(View.INVISIBLE, View.VISIBLE, R.color.text_gray, R.color.text_black);
				if (signUpUsers.size() == 0) {
					loadSignUpUsers(false);
				}
			} else if (v.equals(allInfoButton)) {
				// The event id is the only extra the full-details screen gets.
				Intent intent = new Intent(MyEventsDetailsActivity.this,
						NEW_DetailsActivity.class);
				intent.putExtra("id", eventId);
				startActivity(intent);
			} else if (v.equals(exportButton)) {
				// The dialog is built on first use and reused, so emailEditText keeps what was
				// typed last time.
				if (exportDialog == null) {
					createExportDialog();
				}
				exportDialog.show();
			} else if (v.equals(checkInUsersText)) {
				Intent intent = new Intent(MyEventsDetailsActivity.this,
						EventMembersActivity.class);
				intent.putExtra("id", eventId);
				startActivity(intent);
			}
		}
	};

	// 项目点击事件监听器，包括基本信息项目点击事件和报名列表项目点击事件。
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (parent.getId() == defaultInfoList.getId()) {
				// Row 0 does not open the editor; only rows after it do, and only once the details
				// have loaded (a failed or refused load leaves nothing to edit). needsRefresh makes
				// onResume reload the details when the user comes back from editing.
				if (position > 0 && eventDetails != null && eventDetails.getEvent() != null) {
					needsRefresh = true;
					Intent intent = new Intent(MyEventsDetailsActivity.this,
							EditDetailsActivity.class);
					intent.putExtra("id", eventId);
					intent.putExtra("title", eventDetails.getEvent().getTitle());
					// The same description value is sent under both "description" and
					// "htmlDescription"; "position" tells the editor which row was tapped.
					intent.putExtra("description", eventDetails.getEvent()
							.getDescription());
					intent.putExtra("htmlDescription", eventDetails.getEvent()
							.getDescription());
					intent.putExtra("province", eventDetails.getEvent()
							.getProvince());
					intent.putExtra("city", eventDetails.getEvent().getCity());
					intent.putExtra("location", eventDetails.getEvent()
							.getLocation());
					intent.putExtra("startTime", startTime);
					intent.putExtra("endTime", endTime);
					intent.putExtra("position", position);
					startActivity(intent);
				}
			} else if (parent.getId() == signUpList.getId()) {
				// Tapping a row toggles it: tapping row 3 sets 3, tapping row 3 again sets -1, and
				// tapping row 5 after 3 moves the selection to 5. The adapter is then redrawn.
				if (selectedPosition != position) {
					selectedPosition = position;
				} else {
					selectedPosition = -1;
				}
				signUpUsersAdapter.notifyDataSetChanged();
			}
		}

	};

	// “设置活动资料是否公开”的按钮改变事件监听器。
	private OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// While sendSwitchChanges is true, each check change is sent to the server. When it
			// is false, one change is swallowed and the flag goes back to true, so a programmatic
			// revert is not sent again.
			if (sendSwitchChanges) {
				if (isChecked) {
					setAttachmentShow("1");
				} else {
					setAttachmentShow("0");
				}
			} else {
				sendSwitchChanges = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myevents_details);
		// This id is sent with every request the screen makes.
		eventId = getIntent().getExtras().getString("id");
		pageNumber = 1;
		initViews();
	}

	public void initViews() {
		// The queue lives as long as this activity and is stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(this);
		gson = new Gson();

		backButton = (ImageButton) findViewById(R.id.myEventsDetailsBackBtn);
		titleText = (TextView) findViewById(R.id.myEventsDetailsTitle);
		defaultInfoTitleLayout = (RelativeLayout) findViewById(R.id.defaultInfoTitleLay);
		enteredListTitleLayout = (RelativeLayout) findViewById(R.id.enteredListTitleLay);
		defaultInfoText = (TextView) findViewById(R.id.defaultInfoText);
		enteredListText = (TextView) findViewById(R.id.enteredListText);
		defaultInfoLineText = (TextView) findViewById(R.id.defaultInfoLineText);
		enteredListLineText = (TextView) findViewById(R.id.enteredListLineText);

		defaultInfoLayout = (LinearLayout) findViewById(R.id.defaultInfoLay);
		signUpListLayout = (RelativeLayout) findViewById(R.id.signUpListLay);

		viewCountText = (TextView) findViewById(R.id.viewCountText);
		signUpCountText = (TextView) findViewById(R.id.signUpCountText);
		favoriteCountText = (TextView) findViewById(R.id.favoriteCountText);
		shareCountText = (TextView) findViewById(R.id.shareCountText);

		defaultInfoList = (MyListView) findViewById(R.id.defaultInfoList);
		activityDataLayout = (RelativeLayout) findViewById(R.id.activityDataLay);
		attachSwitch = (CheckBox) findViewById(R.id.attachSwitch);
		allInfoButton = (Button) findViewById(R.id.allInfoBtn);
		signUpUsersText = (TextView) findViewById(R.id.signUpUsersText);
		checkInUsersText = (TextView) findViewById(R.id.checkInUsersText);
		signUpList = (ListView) findViewById(R.id.signUpList);
		dataNullNotice = (TextView) findViewById(R.id.dataNullNotice);
		exportButton = (Button) findViewById(R.id.exportBtn);

		// The adapters get the live map and lists, not copies, so the response handlers only need
		// to mutate them and call notifyDataSetChanged.
		defaultInfoAdapter = new DefaultInfoItemAdapter(defaultInfoMap, this);
		defaultInfoList.setAdapter(defaultInfoAdapter);
		signUpUsersAdapter = new SignUpUsersListAdapter(signUpUsers,
				signUpUserInfoLists, signUpUserInfoMaps,
				MyEventsDetailsActivity.this, requestQueue);
		signUpList.setAdapter(signUpUsersAdapter);

		backButton.setOnClickListener(clickListener);
		defaultInfoTitleLayout.setOnClickListener(clickListener);
		enteredListTitleLayout.setOnClickListener(clickListener);
		allInfoButton.setOnClickListener(clickListener);
		exportButton.setOnClickListener(clickListener);
		checkInUsersText.setOnClickListener(clickListener);

		// The same item listener serves both lists; onItemClick tells them apart by view id.
		signUpList.setOnScrollListener(this);
		defaultInfoList.setOnItemClickListener(itemClickListener);
		signUpList.setOnItemClickListener(itemClickListener);

		attachSwitch.setOnCheckedChangeListener(checkedChangeListener);

		// The first details load runs only after every view, adapter and listener is set up,
		// because its response handler writes to them.
		loadEventDetails();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The flag is cleared after the reload is queued, so each return from the editor triggers
		// one reload.
		if (needsRefresh) {
			loadEventDetails();
			needsRefresh = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue created in initViews ends this screen's network dispatching.
		requestQueue.stop();
	}

	private void createExportDialog() {
		exportDialog = new MaterialDialog.Builder(this)
				.title(R.string.export_to)
				.customView(R.layout.dialog_edittext, true)
				.positiveText(android.R.string.ok)
				.negativeText(android.R.string.cancel)
				.callback(new ButtonCallback() {
					@Override
					public void onNegative(MaterialDialog dialog) {
						super.onNegative(dialog);
					}

					@Override
					public void onPositive(MaterialDialog dialog) {
						super.onPositive(dialog);
						// The typed text is passed as it stands to exportEvent when OK is pressed;
						// Cancel only closes the dialog.
						exportEvent(emailEditText.getText().toString());
					}
				}).build();
		// The custom layout's field with id activation doubles as the email input, with its hint
		// changed to ask for an email.
		emailEditText = (EditText) exportDialog.getCustomView().findViewById(R.id.activation);
		emailEditText.setHint(R.string.your_email);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// The next page is requested only when scrolling stops with the last row visible.
			// Nothing more is requested once the loaded count equals the server's total, nor
			// while no page has come in (the latest request failed or was refused).
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				// Example: with a total of 25 and 20 users loaded, reaching the bottom raises
				// pageNumber to 2 and loads more; once 25 are loaded the counts match and
				// scrolling stops requesting.
				if (eventUsers == null || eventUsers.getPagination() == null
						|| eventUsers.getPagination().getTotal() == signUpUsers.size()) {

				} else {
					pageNumber++;
					loadSignUpUsers(true);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Nothing happens while scrolling; paging reacts only to the idle state.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * The same value drives both the underline and the content layout. Callers pass
	 * View.VISIBLE or View.INVISIBLE, so exactly one tab's line and content are shown.
	 */
	public void setTabState(int infoLineVisibility, int listLineVisibility,
			int infoTextColor, int listTextColor) {
		defaultInfoLineText.setVisibility(infoLineVisibility);
		enteredListLineText.setVisibility(listLineVisibility);
		defaultInfoText.setTextColor(getResources().getColor(infoTextColor));
		enteredListText.setTextColor(getResources().getColor(listTextColor));
		defaultInfoLayout.setVisibility(infoLineVisibility);
		signUpListLayout.setVisibility(listLineVisibility);
	}

	/**
	 * Fetches the event by id and fills the title, counters, basic info map, switch state and the
	 * start and end times used by the editor. The loading indicator is hidden on success, refusal
	 * and network error alike.
	 */
	public void loadEventDetails() {
		showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("event_id", eventId);
		// The event id goes into the query string of this GET request.
		String requestUrl = SessionHelper.buildUrl(eventDetailsUrl, params);
		StringRequest request = new StringRequest(
				Request.Method.GET, requestUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(logTag, "my events details info : " + response);
						// The whole body is parsed before the code check; the fields below are
						// read only when handleResponseCode returns true.
						eventDetails = gson.fromJson(response, EventDetails.class);
						if (SessionHelper.handleResponseCode(
								eventDetails.getCode(),
								eventDetails.getDetails(),
								MyEventsDetailsActivity.this)) {
							titleText.setText(eventDetails.getEvent()
									.getTitle());
							viewCountText.setText(eventDetails.getEvent()
									.getView_count());
							signUpCountText.setText(eventDetails.getEvent()
									.getSignup_num());
							favoriteCountText.setText(eventDetails.getEvent()
									.getFavorite_count());
							shareCountText.setText(eventDetails.getEvent()
									.getShare_count());
							// The server sends times in seconds; appending "000" turns them into
							// milliseconds, so a value of 1500 becomes 1500000 before formatting.
							defaultInfoMap.put(
									"published_at",
									DateFormat
											.format("yyyy-MM-dd",
													Long.parseLong(eventDetails
															.getEvent()
															.getPublished_at()
															+ "000")).toString());
							defaultInfoMap.put("title", eventDetails.getEvent()
									.getTitle());
							defaultInfoMap.put("description", eventDetails
									.getEvent().getDescription());
							// When province and city are the same string, it appears once:
							// province "A", city "A", location "B" gives "AB", while province "P",
							// city "A" gives "PAB".
							if (eventDetails.getEvent().getProvince()
									.equals(eventDetails.getEvent().getCity())) {
								defaultInfoMap.put("address", eventDetails
										.getEvent().getCity()
										+ eventDetails.getEvent().getLocation());
							} else {
								defaultInfoMap.put("address", eventDetails
										.getEvent().getProvince()
										+ eventDetails.getEvent().getCity()
										+ eventDetails.getEvent().getLocation());
							}
							defaultInfoMap.put("start_time", DateFormat.format(
									"yyyy-MM-dd",
									Long.parseLong(eventDetails.getEvent()
											.getStart_time() + "000"))
									.toString());
							// The start time is formatted twice: date only for the info list, date
							// and time for the editor.
							startTime = DateFormat.format(
									"yyyy-MM-dd kk:mm",
									Long.parseLong(eventDetails.getEvent()
											.getStart_time() + "000"))
									.toString();
							endTime = DateFormat.format(
									"yyyy-MM-dd kk:mm",
									Long.parseLong(eventDetails.getEvent()
											.getEnd_time() + "000")).toString();
							defaultInfoAdapter.notifyDataSetChanged();
							// The sign-up and check-in labels are filled from format strings with
							// the counts sent by the server.
							signUpUsersText
									.setText(String.format(
											getResources()
													.getString(
															R.string.sign_up_users),
											eventDetails.getEvent()
													.getSignup_num()));
							checkInUsersText
									.setText(String.format(
											getResources()
													.getString(
															R.string.check_in_users),
											eventDetails.getEvent()
													.getSignin_num()));
							// The event-data section is made visible only when the attachment list
							// exists and has at least one entry.
							if (null != eventDetails.getEvent().attachments) {
								if (eventDetails.getEvent().getAttachments()
										.size() > 0) {
									activityDataLayout.setVisibility(View.VISIBLE);
								}
							}
							// Only the exact string "1" counts as checked; any other value
							// unchecks the switch. Its listener is off meanwhile, so showing the
							// stored setting sends nothing to the server.
							attachSwitch.setOnCheckedChangeListener(null);
							if (eventDetails.getEvent().getAttachment_show()
									.equals("1")) {
								attachSwitch.setChecked(true);
							} else {
								attachSwitch.setChecked(false);
							}
							attachSwitch.setOnCheckedChangeListener(checkedChangeListener);
						}
						hideLoading();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				// The cookie saved at login goes into the header; an empty string is sent when
				// none is stored.
				SharedPreferences sharedPreferences = getSharedPreferences(
						LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
				Map<String, String> headers = new HashMap<String, String>();
				headers.put(COOKIE_HEADER, sharedPreferences.getString(
						"cookie", ""));
				return headers;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * Requests page pageNumber of sign-ups. loadMore is true only for scroll-triggered requests,
	 * which raised pageNumber beforehand and must lower it again if the request does not succeed.
	 */
	public void loadSignUpUsers(final boolean loadMore) {
		showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("event_id", eventId);
		params.put("page", pageNumber);
		String requestUrl = SessionHelper.buildUrl(signUpUsersUrl, params);
		StringRequest request = new StringRequest(
				Request.Method.GET, requestUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i(logTag, "getSignUpList : " + response);
						// eventUsers is replaced even on refusal, so the scroll check then reads
						// the refused reply's pagination.
						eventUsers = gson.fromJson(response, EventUsers.class);
						if (SessionHelper.handleResponseCode(
								eventUsers.getCode(), eventUsers.getDetails(),
								MyEventsDetailsActivity.this)) {
							// Only the users of the newly loaded page need their info rows built.
							int firstNewIndex = signUpUsers.size();
							signUpUsers.addAll(eventUsers.getData());
							// Example: after a 10-user first page, a second page of 10 gives
							// firstNewIndex 10 and builds rows for indexes 10 to 19 only.
							for (int i = firstNewIndex; i < signUpUsers.size(); i++) {
								ArrayList<String> signupUserInfo = new ArrayList<String>();
								HashMap<String, String> signupUserMap = new HashMap<String, String>();
								for (int j = 0; j < signUpUsers.get(i).getInfo()
										.size(); j++) {
									signupUserInfo
											.add(signUpUsers.get(i).getInfo()
													.get(j).getKey()
													+ "："
													+ signUpUsers.get(i)
															.getInfo().get(j)
															.getValue());
									// A key matching the localized phone label sets hasPhone and
									// phoneValue; the mail label sets hasEmail and emailValue. A
									// user with neither gets an empty map, which keeps the lists
									// aligned.
									if (signUpUsers
											.get(i)
											.getInfo()
											.get(j)
											.getKey()
											.equals(getResources().getString(
													R.string.phone))) {
										signupUserMap.put("hasPhone", "true");
										signupUserMap.put("phoneValue",
												signUpUsers.get(i).getInfo()
														.get(j).getValue()
														.toString());
									}
									if (signUpUsers
											.get(i)
											.getInfo()
											.get(j)
											.getKey()
											.equals(getResources().getString(
													R.string.mail_box))) {
										signupUserMap.put("hasEmail", "true");
										signupUserMap.put("emailValue",
												signUpUsers.get(i).getInfo()
														.get(j).getValue()
														.toString());
									}
								}
								// One list and one map are added per new user, even when that user
								// has no info entries.
								signUpUserInfoLists.add(signupUserInfo);
								signUpUserInfoMaps.add(signupUserMap);
							}
							signUpUsersAdapter.notifyDataSetChanged();
							// The empty notice follows the full list size, so a later empty page
							// does not hide users already shown.
							if (signUpUsers.size() > 0) {
								dataNullNotice.setVisibility(View.GONE);
							} else {
								dataNullNotice.setVisibility(View.VISIBLE);
							}
						} else {
							// Any response where handleResponseCode returns false shows the empty notice
							// while no users are listed. It also sets needsRefresh,
							// which makes onResume reload the event details, not the user list.
							if (loadMore) {
								pageNumber--;
							}
							if (signUpUsers.size() == 0) {
								dataNullNotice.setVisibility(View.VISIBLE);
							}
							needsRefresh = true;
						}
						hideLoading();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						// Undoes the increment made in onScrollStateChanged, so the next scroll to
						// the bottom asks for the same page again.
						if (loadMore) {
							pageNumber--;
						}
					}
				}) {
			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				SharedPreferences sharedPreferences = getSharedPreferences(
						LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
				Map<String, String> headers = new HashMap<String, String>();
				headers.put(COOKIE_HEADER, sharedPreferences.getString(
						"cookie", ""));
				return headers;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * Posts the event id, the given email and the saved token to the export endpoint and shows a
	 * toast when handleResponseCode accepts the reply. The loading indicator is hidden whatever
	 * the outcome.
	 */
	public void exportEvent(final String email) {
		showLoading();
		StringRequest request = new StringRequest(
				Request.Method.POST, exportUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(logTag, "export : " + response);
						exportResult = gson.fromJson(response, Default.class);
						if (SessionHelper.handleResponseCode(
								exportResult.getCode(),
								exportResult.getDetails(),
								MyEventsDetailsActivity.this)) {
							Toast.makeText(MyEventsDetailsActivity.this,
									R.string.export_successful,
									Toast.LENGTH_SHORT).show();
						}
						hideLoading();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				SharedPreferences sharedPreferences = getSharedPreferences(
						LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
				Map<String, String> params = new HashMap<String, String>();
				params.put("event_id", eventId);
				params.put("email", email);
				// The token saved at login travels in the form body, with an empty string when
				// none is stored.
				params.put("token",
						sharedPreferences.getString("token", ""));
				return params;
			}

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				SharedPreferences sharedPreferences = getSharedPreferences(
						LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
				Map<String, String> headers = new HashMap<String, String>();
				headers.put(COOKIE_HEADER, sharedPreferences.getString(
						"cookie", ""));
				return headers;
			}
		};
		requestQueue.add(request);
	}

	/**
	 * Posts the new visibility value ("1" or "0") without showing a loading indicator. If the
	 * server refuses or the request fails, the switch is flipped back. Example: checking sends
	 * "1"; on refusal the flag goes false and setChecked(false) fires the listener, which swallows
	 * that change and resets the flag, so no second request goes out.
	 */
	public void setAttachmentShow(final String attachmentShow) {
		StringRequest request = new StringRequest(
				Request.Method.POST, setAttachmentShowUrl,
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.d(logTag, "setAttachmentShow : " + response);
						setAttachmentResult = gson.fromJson(response,
								Default.class);
						// The switch has already changed by the time the reply arrives, so only a
						// refusal needs action here.
						if (!SessionHelper.handleResponseCode(
								setAttachmentResult.getCode(),
								setAttachmentResult.getDetails(),
								MyEventsDetailsActivity.this)) {
							// The flag must be cleared before setChecked, because setChecked calls
							// the listener at once.
							sendSwitchChanges = false;
							attachSwitch.setChecked(!attachSwitch.isChecked());
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure gets the same revert as a refusal, so the switch keeps
						// showing the server's last accepted value.
						sendSwitchChanges = false;
						attachSwitch.setChecked(!attachSwitch.isChecked());
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				SharedPreferences sharedPreferences = getSharedPreferences(
						LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
				Map<String, String> params = new HashMap<String, String>();
				params.put("event_id", eventId);
				// attachment_show carries the value chosen in the change listener, "1" for checked
				// and "0" for unchecked.
				params.put("attachment_show", attachmentShow);
				params.put("token",
						sharedPreferences.getString("token", ""));
				return params;
			}

			@Override
			public Map<String, String> getHeaders()
					throws AuthFailureError {
				SharedPreferences sharedPreferences = getSharedPreferences(
						LOGIN_PREFS_NAME, Context.MODE_PRIVATE);
				// Same cookie header as the other requests; the server gets both this cookie and
				// the form token.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put(COOKIE_HEADER, sharedPreferences.getString(
						"cookie", ""));
				return headers;
			}
		};
		requestQueue.add(request);
	}

}
