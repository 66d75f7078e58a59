/*
 * Hosts the main screen: a pager of four lazy fragments with custom tab views, where the third tab
 * can show an unread badge. The load data comes in through the launching intent and is kept in a
 * static field. refreshUnreadFlag reduces its unread counts to the static hasUnread flag, which
 * the tab adapter reads when it builds tab views. The Volley queue, Gson and adapter are static
 * too, so other classes can reach them through this class. The screen also starts an Umeng update
 * check and reports resume and pause to Umeng analytics.
 */
package com.milazo.eactivity.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.milazo.eactivity.R;
import com.milazo.eactivity.fragment.NEW_FragmentDiscovery;
import com.milazo.eactivity.fragment.NEW_FragmentHome;
import com.milazo.eactivity.fragment.NEW_FragmentMessages;
import com.milazo.eactivity.fragment.NEW_FragmentUserCenter;
import com.milazo.eactivity.model.Load;
import com.google.gson.Gson;
import com.shizhefei.fragment.LazyFragment;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.viewpager.SViewPager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

public class NEW_MainActivity extends BaseActivity implements IndicatorViewPager.OnIndicatorPageChangeListener {

    private IndicatorViewPager indicatorViewPager;
    /**
     * Static and replaced with a new adapter on every onCreate.
     */
    public static IndicatorViewPager.IndicatorFragmentPagerAdapter tabAdapter;
    /**
     * Read by getViewForTab for the badge on the third tab. Only refreshUnreadFlag writes it.
     */
    public static boolean hasUnread = false;

    public static RequestQueue requestQueue;
    public static Gson gson;
    /**
     * Overwritten from the "loadData" extra on every onCreate. refreshUnreadFlag reads it.
     */
    public static Load loadData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_main);

        // The extras must hold a Parcelable under "loadData", as NEW_LoadingActivity sends.
        loadData = getIntent().getExtras().getParcelable("loadData");

        // Passing false lets the update check run on mobile data as well, not only on Wi-Fi.
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

        // The tabs, their adapters and the search results share this queue, so a recreated
        // screen keeps the running one.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        // Unlike the queue, Gson is replaced on every creation.
        gson = new Gson();

        // This call must come after loadData is set, because it reads loadData's unread list.
        refreshUnreadFlag(false);//获取当前App的未读信息

        SViewPager viewPager = (SViewPager) findViewById(R.id.tabmain_viewPager);
        Indicator indicator = (Indicator) findViewById(R.id.tabmain_indicator);
        indicatorViewPager = new IndicatorViewPager(indicator, viewPager);

        tabAdapter = new MainTabAdapter(getSupportFragmentManager());
        indicatorViewPager.setAdapter(tabAdapter);
        indicatorViewPager.setOnIndicatorPageChangeListener(this);

        //禁止滑动切换page，并设置预加载page的数量
        viewPager.setCanScroll(false);
        // The adapter creates four pages, so a limit of 4 keeps every page alive once it has been
        // created.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onIndicatorPageChange(int preItemPosition, int currentItemPosition)
    {
    }

    /**
     * With isLogout true the flag is cleared without reading loadData. Otherwise the first three
     * notice_unread entries are compared as strings: ["0","0","0"] gives false, and ["0","2","0"]
     * or even "00" gives true. The list must hold at least three entries. Only the flag changes
     * here; the badge follows when a tab view is built again.
     */
    public static void refreshUnreadFlag(boolean isLogout)
    {
        if(isLogout)
        {
            hasUnread = false;
        }
        else
        {
            if(loadData.getNotice_unread().get(0).equals("0") &&
                    loadData.getNotice_unread().get(1).equals("0") &&
                    loadData.getNotice_unread().get(2).equals("0"))
            {
                hasUnread = false;
            }
            else
            {
                hasUnread = true;
            }
        }

    }

    private class MainTabAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] tabNames;
        /**
         * Indexed by the same position as tabNames, so the tabName array must have no more than
         * four entries.
         */
        private int[] tabIcons = {R.drawable.new_icon_tab01, R.drawable.new_icon_tab02, R.drawable.new_icon_tab03, R.drawable.new_icon_tab04};
        private LayoutInflater inflater;

        public MainTabAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);

            tabNames = getResources().getStringArray(R.array.tabName);
            // The inflater uses the application context, so inflated tabs do not hold this
            // screen's context.
            inflater = LayoutInflater.from(getApplicationContext());
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused, so every branch below sets the badge visibility
            // explicitly.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.new_tab_main, container, false);
            }
            TextView tab_text = (TextView) convertView.findViewById(R.id.tabText);
            TextView notice_num_text = (TextView) convertView.findViewById(R.id.myNoticeNumTag);
            tab_text.setText(tabNames[position]);
            tab_text.setCompoundDrawablesWithIntrinsicBounds(0,tabIcons[position],0,0);
            // Position 2 is the messages page, and only it can show the badge. INVISIBLE keeps the
            // badge's space, so the tab layout does not shift.
            if (position == 2)
            {
                if (hasUnread)
                {
                    notice_num_text.setVisibility(View.VISIBLE);//更新UI数据
                }
                else
                {
                    notice_num_text.setVisibility(View.INVISIBLE);//更新UI数据
                }
            }
            else
            {
                notice_num_text.setVisibility(View.INVISIBLE);//更新UI数据
            }
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            //根据不同位置返回要显示的fragment
            LazyFragment fragment = null;
            // Positions 0 to 3 map to home, discovery, messages and user center. Any other
            // position returns null.
            switch (position)
            {
                case 0:
                    fragment = new NEW_FragmentHome();
                    break;
                case 1:
                    fragment = new NEW_FragmentDiscovery();
                    break;
                case 2:
                    fragment = new NEW_FragmentMessages();
                    break;
                case 3:
                    fragment = new NEW_FragmentUserCenter();
                    break;
            }
            return fragment;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
