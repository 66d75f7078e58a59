/*
 * Shows the Me tab in one of two states, chosen by showUser from the "authentication" entry of the
 * login prefs: either a login button, or the user layout with nickname, avatar and profile rows.
 * showUser runs on every resume with values from the prefs, after a successful login with the
 * values LoginActivity returns, and after logout. onClick routes taps by view id, and profile rows
 * open EditUserInfoActivity by position. Logout wipes the login prefs and the static token before
 * redrawing.
 */
package com.milazo.eactivity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milazo.eactivity.R;
import com.milazo.eactivity.adapter.UserInfoItemAdapter;
import com.milazo.eactivity.ui.BaseActivity;
import com.milazo.eactivity.ui.EditUserInfoActivity;
import com.milazo.eactivity.ui.LoginActivity;
import com.milazo.eactivity.ui.MyEventsActivity;
import com.milazo.eactivity.ui.MyTicketsActivity;
import com.milazo.eactivity.ui.NEW_MainActivity;
import com.milazo.eactivity.ui.ProblemsActivity;
import com.shizhefei.fragment.LazyFragment;
import com.squareup.picasso.Picasso;

/**
 * "Me" tab. Logged out it offers the login; logged in it shows the avatar, the nickname, the
 * profile rows (each opens EditUserInfoActivity) and the entries to the user's own screens.
 */
public class NEW_FragmentUserCenter extends LazyFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Matched in onActivityResult; results carrying any other request code are ignored here.
     */
    private static final int REQUEST_LOGIN = 1;

    /**
     * The same preferences file the home tab reads its cookie from; here it supplies
     * "authentication", "nickname" and "avatar".
     */
    private SharedPreferences loginPrefs;
    private UserInfoItemAdapter userInfoAdapter;
    private View loginButton;
    private View userLayout;
    private ImageView avatarImage;
    private TextView nicknameText;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.new_fragment_user_center);
        loginPrefs = getActivity().getSharedPreferences(BaseActivity.LOGIN_PREFS_NAME, Context.MODE_PRIVATE);

        loginButton = findViewById(R.id.loginBtn);
        userLayout = findViewById(R.id.userLay);
        avatarImage = (ImageView) findViewById(R.id.avatarImage);
        nicknameText = (TextView) findViewById(R.id.nicknameText);
        ListView userInfoList = (ListView) findViewById(R.id.userInfoList);
        userInfoAdapter = new UserInfoItemAdapter(getActivity());
        userInfoList.setAdapter(userInfoAdapter);
        userInfoList.setOnItemClickListener(this);

        // Each id gets this fragment as its listener, so an id with no matching case in onClick
        // does nothing when tapped.
        int[] buttonIds = {R.id.loginBtn, R.id.myPublishedBtn, R.id.myJoinedBtn, R.id.myFavoritesBtn,
                R.id.myTicketsBtn, R.id.problemsBtn, R.id.logoutBtn};
        for (int buttonId : buttonIds) {
            findViewById(buttonId).setOnClickListener(this);
        }
    }

    /**
     * Runs on every return to this tab, so edited profile values show at once.
     */
    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Missing entries read as empty strings.
        showUser(loginPrefs.getString("nickname", ""), loginPrefs.getString("avatar", ""));
    }

    /**
     * Nickname and avatar come in as arguments, so a login result can be shown straight from its
     * intent extras, while the logged-in check still reads the prefs.
     */
    private void showUser(String nickname, String avatar) {
        // LoginActivity stores "authentication" = "true"; a logout clears it.
        if (loginPrefs.getString("authentication", "").equals("")) {
            loginButton.setVisibility(View.VISIBLE);
            userLayout.setVisibility(View.GONE);
        } else {
            loginButton.setVisibility(View.GONE);
            userLayout.setVisibility(View.VISIBLE);
            nicknameText.setText(nickname);
            // Picasso shows bg_default while the image loads and keeps it if the load fails.
            Picasso.with(getActivity()).load(avatar)
                    .placeholder(R.drawable.bg_default)
                    .error(R.drawable.bg_default)
                    .into(avatarImage);
            // Makes the profile list redraw its rows each time the logged-in view is shown.
            userInfoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled login leaves the view as it is until the next resume calls showUser.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK) {
            showUser(data.getStringExtra("nickname"), data.getStringExtra("avatar"));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The rows follow R.array.userInfo, the order EditUserInfoActivity reads "position" in.
        Intent intent = new Intent(getActivity(), EditUserInfoActivity.class);
        // Zero-based row index, so the first row sends 0.
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                startActivityForResult(new Intent(getActivity(), LoginActivity.class), REQUEST_LOGIN);
                break;
            case R.id.myPublishedBtn:
                openMyEvents("1");
                break;
            case R.id.myJoinedBtn:
                openMyEvents("2");
                break;
            case R.id.myFavoritesBtn:
                openMyEvents("3");
                break;
            case R.id.myTicketsBtn:
                startActivity(new Intent(getActivity(), MyTicketsActivity.class));
                break;
            case R.id.problemsBtn:
                startActivity(new Intent(getActivity(), ProblemsActivity.class));
                break;
            case R.id.logoutBtn:
                // Removes every stored login entry, including the cookie and "authentication";
                // commit writes synchronously, before showUser reads the prefs below.
                loginPrefs.edit().clear().commit();
                // The static token on BaseActivity is reset together with the prefs.
                BaseActivity.token = null;
                // Passes true here, where the messages tab passes false, and then redraws the tab
                // strip through its adapter.
                NEW_MainActivity.refreshUnreadFlag(true);
                NEW_MainActivity.tabAdapter.notifyDataSetChanged();
                // With "authentication" now gone, showUser takes the logged-out branch, so these
                // empty strings are never displayed.
                showUser("", "");
                break;
        }
    }

    /**
     * tag "1" = published by me, "2" = joined, "3" = favourites.
     */
    private void openMyEvents(String tab) {
        Intent intent = new Intent(getActivity(), MyEventsActivity.class);
        intent.putExtra("tag", tab);
        startActivity(intent);
    }
}
