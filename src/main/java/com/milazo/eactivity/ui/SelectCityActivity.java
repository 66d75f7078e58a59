/*
 * Lets the user pick a city, writes the choice to HomeActivity.currentCity and closes the screen.
 * The main list is backed by allCities: three placeholder rows (pinyin "0", "1", "2") for the
 * location row, the hot-city grid and a header, followed by database cities sorted by pinyin
 * initial. ListAdapter draws each row by its position and builds a letter index, which the side
 * letter bar uses to jump through the list while an overlay shows the letter. Typing in the search
 * box queries the same table and swaps the main list for a result list. A location request sent in
 * setListener moves locateState (1 searching, 2 found, 3 failed), and that state drives the first
 * row, so initView must run before setListener.
 */
package com.milazo.eactivity.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.milazo.eactivity.R;
import com.milazo.eactivity.model.City;
import com.milazo.eactivity.view.MyLetterListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.example.proguard.CityDatabaseHelper;
import com.umeng.fb.example.proguard.RecentCityDatabaseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 开始查询城市页面
 *
 */
public class SelectCityActivity extends BaseActivity implements
		OnScrollListener, AMapLocationListener {
	private RecentCityDatabaseHelper dbHelper;
	/**
	 * Maps each section label to the first list index of that section; each ListAdapter
	 * constructor replaces it.
	 */
	private HashMap<String, Integer> letterPositions;
	/**
	 * 1 = searching, 2 = located, 3 = failed; read when row 0 is drawn and when it is clicked.
	 */
	private int locateState;
	private TextView locateCityView;
	/**
	 * City name from the first successful location callback, shown in row 0 in state 2.
	 */
	private String currentCity;
	private ListAdapter listAdapter;
	private MyLetterListView letterListView;
	private Handler handler;
	private OverlayHider hideOverlayTask;
	private boolean isScrolling;
	private WindowManager windowManager;
	private ListView listView;
	private BaseAdapter cityAdapter;
	private TextView overlayText;
	/**
	 * Indexed by list position; holds a label only where a new section starts and null elsewhere.
	 */
	private String[] sectionLetters;
	private RelativeLayout overlayView;
	private boolean overlayAdded;
	private ArrayList<City> allCities = new ArrayList<City>();
	private ArrayList<City> hotCities = new ArrayList<City>();
	private ArrayList<City> dbCities;
	/**
	 * Shared by reference with SearchAdapter, which is why it is cleared and refilled in place
	 * rather than reassigned.
	 */
	private ArrayList<City> searchResults = new ArrayList<City>();
	private ArrayList<String> recentCities = new ArrayList<String>();
	/**
	 * 首次定位
	 */
	private boolean firstLocate;
	private LocationManagerProxy locationClient;

	/**
	 * 搜索相关组件
	 */
	private ListView searchListView;
	private EditText searchEdit;
	private TextView noResultView;
	private SearchAdapter searchAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because initView looks up its views with
		// findViewById.
		setContentView(R.layout.activity_selectcity);
		initView();
		setListener();
	}

	/**
	 * 数据
	 */
	private String locationText;
	private String hotText;
	private String allText;


	@SuppressWarnings({ "deprecation", "unchecked" })
	private void initView() {
		// These labels must be loaded before loadFixedCities and getSectionLetter use them.
		locationText = getResources().getString(R.string.location);
		hotText = getResources().getString(R.string.hot);
		allText = getResources().getString(R.string.all);

		titleView = (TextView) findViewById(R.id.selectCityTitle);
		titleView.setText(getResources().getString(R.string.current_selected)+"-"+HomeActivity.currentCity);
		backButton = (ImageButton) findViewById(R.id.selectCityBackBtn);
		listView = (ListView) findViewById(R.id.list_view);
		allCities = new ArrayList<City>();
		hotCities = new ArrayList<City>();
		// searchResults must be created before SearchAdapter is built below, since the adapter
		// keeps this exact list.
		searchResults = new ArrayList<City>();
		recentCities = new ArrayList<String>();

		searchListView = (ListView) findViewById(R.id.search_result);
		searchEdit = (EditText) findViewById(R.id.sh);
		noResultView = (TextView) findViewById(R.id.tv_noresult);
		 dbHelper = new RecentCityDatabaseHelper(this);



		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// toString never returns null, so only empty text takes this branch, which brings
				// back the indexed list.
				if (s.toString() == null || "".equals(s.toString())) {
					letterListView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.VISIBLE);
					searchListView.setVisibility(View.GONE);
					noResultView.setVisibility(View.GONE);
				} else {
					// searchCities appends to the list, so it is cleared first to avoid mixing
					// results from the previous keystroke.
					searchResults.clear();
					letterListView.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					searchCities(s.toString());
					if (searchResults.size() > 0) {
						noResultView.setVisibility(View.GONE);
						searchListView.setVisibility(View.VISIBLE);

						searchAdapter.notifyDataSetChanged();
					} else {
						noResultView.setVisibility(View.VISIBLE);
						searchListView.setVisibility(View.GONE);
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		letterListView
				.setOnTouchingLetterChangedListener(new LetterTouchListener());
		letterPositions = new HashMap<String, Integer>();
		handler = new Handler();
		hideOverlayTask = new OverlayHider();

		firstLocate = true;
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows 0–2 are the location, hot and header rows; only rows 3 and up are cities.
				// The position indexes allCities directly because that list backs the adapter.
				if (position >= 3) {
                    City city = allCities.get(position);

                    HomeActivity.currentCity = city.getName();

                    SelectCityActivity.this.finish();
				}
			}
		});
		// Start in the searching state, so row 0 shows the progress bar until the first location
		// callback.
		locateState = 1;
		// cityAdapter is still null here; setupAdapter at the end of this method installs the real
		// adapter.
		listView.setAdapter(cityAdapter);
		listView.setOnScrollListener(this);
		searchAdapter = new SearchAdapter(this, searchResults);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				City city = searchResults.get(position);

                HomeActivity.currentCity = city.getName();

                SelectCityActivity.this.finish();
			}
		});
		setupOverlay();
		// Order matters: allCities must be complete before setupAdapter, because the ListAdapter
		// constructor builds the letter index only once.
		loadFixedCities();
		loadHotCities();
		setupAdapter(allCities, hotCities, recentCities);
	}

	private void setListener() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectCityActivity.this.finish();
			}
		});
		// 发送定位请求
		locationClient = LocationManagerProxy.getInstance(this);
		// Results arrive in onLocationChanged(AMapLocation); onDestroy stops this client.
		locationClient.requestLocationData("lbs", -1L, 15.0F, this);
	}

	/**
	 * Copies the bundled database into place, then reads every row of the city table, using column
	 * 1 as the name and column 2 as the pinyin. On IOException the list stays empty, but it is
	 * still sorted and returned.
	 */
	private ArrayList<City> loadDbCities() {
		ArrayList<City> result = new ArrayList<City>();
		try {
			CityDatabaseHelper.getInstance(SelectCityActivity.this).copyDatabase();
			SQLiteDatabase db = CityDatabaseHelper.getInstance(
					SelectCityActivity.this).getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from city", null);

			while (cursor.moveToNext()) {
				City city = new City(cursor.getString(1), cursor.getString(2));
				result.add(city);
			}
			cursor.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// 按拼音首字母排序
		Collections.sort(result, pinyinComparator);
		return result;
	}

	/**
	 * Wraps the keyword in % so it matches a substring of either the name or the pinyin; for
	 * example, "bei" matches any pinyin containing "bei". It appends to searchResults, so the
	 * caller must clear the list first.
	 */
	private void searchCities(String keyword) {
		try {
			CityDatabaseHelper.getInstance(SelectCityActivity.this).copyDatabase();
			SQLiteDatabase db = CityDatabaseHelper.getInstance(
					SelectCityActivity.this).getWritableDatabase();
			Cursor cursor = db
					.rawQuery("select * from city where name like ? or pinyin like ?",
							new String[] { "%" + keyword + "%", "%" + keyword + "%" });
			Log.e("info", "length = " + cursor.getCount());
			while (cursor.moveToNext()) {
				City city = new City(cursor.getString(1), cursor.getString(2));
				searchResults.add(city);
			}
			cursor.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		// 按拼音首字母排序
		Collections.sort(searchResults, pinyinComparator);
	}

	private void setupAdapter(List<City> all, List<City> hot, List<String> recent) {
		cityAdapter = new ListAdapter(this, all, hot, recent);
		listView.setAdapter(cityAdapter);
	}

	/**
	 * Backs the hot-city grid. It inflates a new view on every call, and getItem returns the
	 * position rather than the City.
	 */
	class CityAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<City> cities;
		@SuppressWarnings("unused")
		private Context context;

		public CityAdapter(Context context, List<City> cities) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.cities = cities;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = inflater.inflate(R.layout.city_item_city, null);
			TextView cityTv = (TextView) convertView.findViewById(R.id.city);
			cityTv.setText(cities.get(position).getName());
			return convertView;
		}

	}

	/**
	 * Same row layout as CityAdapter, but it shows plain name strings.
	 */
	class StringCityAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<String> cities;
		@SuppressWarnings("unused")
		private Context context;

		public StringCityAdapter(Context context, List<String> cities) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.cities = cities;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = inflater.inflate(R.layout.city_item_city, null);
			TextView cityTv = (TextView) convertView.findViewById(R.id.city);
			cityTv.setText(cities.get(position));
			return convertView;
		}

	}

	/**
	 * Renders the main list by position: row 0 shows the location state, row 1 the hot-city grid,
	 * row 2 a header, and later rows are cities with a letter header at each section start.
	 */
	public class ListAdapter extends BaseAdapter {
		private List<City> list;
		@SuppressWarnings("unused")
		private Context context;
		private LayoutInflater inflater;
		private List<City> hotList;
		private List<String> recentList;
		final int VIEW_TYPE_COUNT = 5;

		public ListAdapter(Context context, List<City> list,
				List<City> hotList, List<String> recentList) {
			this.inflater = LayoutInflater.from(context);
			this.list = list;
			this.context = context;
			this.hotList = hotList;
			this.recentList = recentList;
			// Walks the list once and records the index where each new label starts. For pinyins
			// "0", "1", "2", "anshan", "aomen", "beijing", the entries are location→0, hot→1,
			// all→2, A→3, B→5.
			letterPositions = new HashMap<String, Integer>();
			sectionLetters = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				String currentLetter = getSectionLetter(list.get(i)
						.getPinyin());
				String previousLetter = (i - 1) >= 0 ? getSectionLetter(list.get(
						i - 1).getPinyin()) : " ";
				if (!previousLetter.equals(currentLetter)) {
					String name = getSectionLetter(list.get(i)
							.getPinyin());
					letterPositions.put(name, i);
					sectionLetters[i] = name;
				}
			}
		}

		@Override
		public int getViewTypeCount() {
			return VIEW_TYPE_COUNT;
		}

		@Override
		public int getItemViewType(int position) {
			// Rows 0, 1 and 2 each get their own view type; every city row shares type 3, so only
			// city rows are recycled together.
			if (position >= 3)
				return 3;
			return position;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int type = getItemViewType(position);
			View view = null;
			ViewHolder holder = null;
			if (type == 0) {
				view = inflater.inflate(R.layout.city_frist_list_item, null);
				TextView locateHint = (TextView) view
						.findViewById(R.id.locateHint);
				// The field is reassigned each time row 0 is drawn, so it always points at the
				// most recent row-0 view.
				locateCityView = (TextView) view
						.findViewById(R.id.lng_city);
				locateCityView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// In state 2 a tap picks the located city. In state 3 a tap resets to
						// searching, sets firstLocate again so the next callback is handled, and
						// asks for a new location.
						if (locateState == 2) {
                            HomeActivity.currentCity = locateCityView.getText().toString();
							SelectCityActivity.this.finish();
						} else if (locateState == 3) {
							locateState = 1;
							// Setting the adapter again forces every visible row to rebuild,
							// including row 0 with the new state.
							listView.setAdapter(cityAdapter);
							cityAdapter.notifyDataSetChanged();
							SelectCityActivity.this.firstLocate = true;
							SelectCityActivity.this.currentCity = "";
							locationClient.requestLocationData("lbs", -1L, 15.0F, SelectCityActivity.this);
						}
					}
				});
				ProgressBar locateProgress = (ProgressBar)view.findViewById(R.id.pbLocate);
				if (locateState == 1) {
					locateHint.setText(R.string.searching_for_location);
					locateCityView.setVisibility(View.GONE);
					locateProgress.setVisibility(View.VISIBLE);
				} else if (locateState == 2) {
					locateHint.setText(R.string.current_location);
					locateCityView.setVisibility(View.VISIBLE);
					locateCityView.setText(currentCity);
					locateProgress.setVisibility(View.GONE);
				} else if (locateState == 3) {
					locateHint.setText(R.string.searching_for_location_failed);
					locateCityView.setVisibility(View.VISIBLE);
					locateCityView.setText(R.string.select_location);	
					locateProgress.setVisibility(View.GONE);
				}

			} else if (type == 1) {
				view = inflater.inflate(R.layout.city_recent_city, null);
				GridView hotCityGrid = (GridView) view
						.findViewById(R.id.recent_city);
				hotCityGrid.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> gridParent, View itemView,
							int itemPosition, long itemId) {

						// Grid cell 0 clears currentCity; every other cell takes its name from
						// hotCities at the same index, which is the same list as hotList.
						if (itemPosition == 0) {
                            HomeActivity.currentCity = "";
						} else {
                            HomeActivity.currentCity = hotCities.get(itemPosition).getName();
						}
						SelectCityActivity.this.finish();
					}
				});
				hotCityGrid.setAdapter(new CityAdapter(context, hotList));
				TextView hotCityHint = (TextView) view
						.findViewById(R.id.recentHint);
				hotCityHint.setText(R.string.hot_city);
			} else if (type == 2) {
				view = inflater.inflate(R.layout.city_total_item, null);

			} else {
				// Only type-3 rows reuse convertView. The ListView only hands back a view of the
				// same type, so the tag is always a ViewHolder.
				if (convertView == null) {
					view = inflater.inflate(R.layout.city_list_item, null);
					holder = new ViewHolder();
					holder.alphaView = (TextView) view
							.findViewById(R.id.alpha);
					holder.nameView = (TextView) view
							.findViewById(R.id.name);
					view.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
					view = convertView;
				}
				if (position >= 1) {
					holder.nameView.setText(list.get(position).getName());
					String currentLetter = getSectionLetter(list.get(position)
							.getPinyin());
					String previousLetter = (position - 1) >= 0 ? getSectionLetter(list
							.get(position - 1).getPinyin()) : " ";
					// The header shows only when the label differs from the previous row's. Row 3
					// follows the "all" placeholder, so it always shows its letter.
					if (!previousLetter.equals(currentLetter)) {
						holder.alphaView.setVisibility(View.VISIBLE);
						holder.alphaView.setText(currentLetter);
					} else {
						holder.alphaView.setVisibility(View.GONE);
					}
				}
			}
			return view;
		}

		private class ViewHolder {
			TextView alphaView;
			TextView nameView;
		}

	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/**
	 * Orders cities by the first character of the pinyin only; "beijing" and "baoding" compare
	 * equal. Pinyin must be non-empty, or substring throws.
	 */
	private final Comparator<City> pinyinComparator = new Comparator<City>() {

		@Override
		public int compare(City lhs, City rhs) {
			return compareByPinyin(lhs, rhs);
		}

		public int compareByPinyin(City first, City second) {
			String firstInitial = first.getPinyin().substring(0, 1);
			String secondInitial = second.getPinyin().substring(0, 1);
			int order = firstInitial.compareTo(secondInitial);
			if (order == 0)
				return firstInitial.compareTo(secondInitial);
			return order;
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Adds a floating letter view over the window. It is not focusable or touchable, so touches
	 * reach the list. It starts invisible and onDestroy removes it.
	 */
	private void setupOverlay() {
		overlayAdded = true;
		LayoutInflater inflater = LayoutInflater.from(this);
		overlayView = (RelativeLayout) inflater.inflate(
				R.layout.city_overlay, null);
		overlayText = (TextView) overlayView.findViewById(R.id.overlayText);
		overlayView.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams param = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayView, param);
	}

	private class LetterTouchListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		public void onTouchingLetterChanged(String letter) {
			isScrolling = false;
			// Letters with no section in the list are ignored. Removing the pending hide before
			// posting a new one keeps the overlay up for 1000 ms after the last touch.
			if (letterPositions.get(letter) != null) {
				int position = letterPositions.get(letter);
				listView.setSelection(position);

				overlayText.setText(letter);
				overlayView.setVisibility(View.VISIBLE);
				handler.removeCallbacks(hideOverlayTask);
				handler.postDelayed(hideOverlayTask, 1000);
			}
		}

	}

	/**
	 * Null or blank pinyin gives "#". A leading ASCII letter gives that letter in upper case, so
	 * "beijing" gives "B". Otherwise the exact values "0", "1" and "2" map to the location, hot
	 * and all labels, and anything else gives "#".
	 */
	private String getSectionLetter(String pinyi) {
		String name = null;
		if (pinyi == null) {
			name = "#";
		} else {
			if (pinyi.trim().length() == 0) {
				name = "#";
			} else {
				char letter = pinyi.trim().substring(0, 1).charAt(0);
				Pattern pattern = Pattern.compile("^[A-Za-z]+$");
				if (pattern.matcher(letter + "").matches()) {
					name = (letter + "").toUpperCase();
				} else {
					if (pinyi.equals("0")) {
						name = locationText;
					} else if (pinyi.equals("1")) {
						name = hotText;
					} else if (pinyi.equals("2")) {
						name = allText;
					} else {
						name = "#";
					}
				}
			}
		}
		return name;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scrolling and flinging count as scrolling; the idle state clears the flag.
		if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING) {
			isScrolling = true;
		} else {
			isScrolling = false;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!isScrolling) {
		}
	}

	/**
	 * Posted through handler by LetterTouchListener to hide the overlay after the delay.
	 */
	private class OverlayHider implements Runnable {
		public void run() {
			overlayView.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The overlay was added straight to the WindowManager, so it has to be removed here, apart
		// from the activity's own views.
		windowManager.removeViewImmediate(overlayView);
		// 停止定位
		if (locationClient != null) {
			locationClient.destroy();
		}
		locationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// A null result or a nonzero error code always sets the failed state, whatever firstLocate
		// is.
		if (location == null || location.getAMapException().getErrorCode() != 0) {
			locateState = 3;
			listView.setAdapter(cityAdapter);
			cityAdapter.notifyDataSetChanged();
		} else {
			Log.e("info", "city = " + location.getCity());
			// Only the first good callback is used; later fixes are ignored until a retry from the
			// failed state sets firstLocate again.
			if (firstLocate) {
				firstLocate = false;
				if (location.getCity() == null) { // 定位失败
					locateState = 3;
					listView.setAdapter(cityAdapter);
					cityAdapter.notifyDataSetChanged();
				} else { // 定位成功
					currentCity = location.getCity();
					locateState = 2;
					listView.setAdapter(cityAdapter);
					cityAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Lists search matches from the shared searchResults list, reusing row views through
	 * SearchViewHolder.
	 */
	private class SearchAdapter extends BaseAdapter {
		private ArrayList<City> cities = new ArrayList<City>();
		private LayoutInflater inflater;

		public SearchAdapter(Context context, ArrayList<City> cities) {
			inflater = LayoutInflater.from(context);
			this.cities = cities;
		}

		@Override
		public int getCount() {
			return cities.size();
		}

		@Override
		public Object getItem(int position) {
            return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SearchViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.city_list_item, null);
				holder = new SearchViewHolder();
				holder.nameView = (TextView) convertView
						.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (SearchViewHolder) convertView.getTag();
			}

			holder.nameView.setText(cities.get(position).getName());
			return convertView;
		}

		class SearchViewHolder {
			TextView nameView;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPause so the analytics library can track this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Deletes any row with the same name, then inserts it with the current time, so each name
	 * appears once with its latest time. The database is closed at the end.
	 */
	public void saveRecentCity(String city) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery("select * from recentcity where name = ?",
						new String[] { String.valueOf(city) });
		if (cursor.getCount() > 0) {
			db.delete("recentcity", "name = ?", new String[] { city });
		}
		cursor.close();
		db.execSQL("insert into recentcity(name, date) values(?, ?)",
				new Object[] { city, System.currentTimeMillis() });
		db.close();

	}

	/**
	 * Each hot city gets pinyin "2"; the grid only shows names, so that value is never turned into
	 * a section label.
	 */
	public void loadHotCities() {
		String[] hotCitiesStrings = getResources().getStringArray(
				R.array.hotCity);
		for (int i = 0; i < hotCitiesStrings.length; i++) {
			City city = new City(hotCitiesStrings[i], "2");
			hotCities.add(city);
		}

	}

	/**
	 * The three placeholders must come first, because the position checks (row 0–2 types, clicks
	 * from 3 up) depend on it. Their pinyins "0", "1" and "2" turn into the location, hot and all
	 * labels in getSectionLetter.
	 */
	private void loadFixedCities() {
		City city = new City(locationText, "0");
		allCities.add(city);
		City hotCity = new City(hotText, "1");
		allCities.add(hotCity);
		City allCity = new City(allText, "2");
		allCities.add(allCity);

		dbCities = loadDbCities();
		allCities.addAll(dbCities);
	}

	private TextView titleView;
	private ImageButton backButton;

}
