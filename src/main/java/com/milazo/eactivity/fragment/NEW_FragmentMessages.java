package com.milazo.eactivity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.milazo.eactivity.R;
import com.milazo.eactivity.ui.NEW_MainActivity;
import com.milazo.eactivity.ui.NEW_NoticeActivity;
import com.shizhefei.fragment.LazyFragment;

/**
 * Messages tab: one row per notice type, in the order of Load.notice_unread, each marked while
 * its count is not "0". A row opens NEW_NoticeActivity, which handles the login itself.
 */
public class NEW_FragmentMessages extends LazyFragment implements View.OnClickListener {

    private static String[] noticeTypes = {"event", "system", "comment"};
    private static int[] rowIds = {R.id.eventNoticeRow, R.id.systemNoticeRow, R.id.commentNoticeRow};
    private static int[] unreadTagIds = {R.id.eventUnreadTag, R.id.systemUnreadTag, R.id.commentUnreadTag};

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        setContentView(R.layout.new_fragment_messages);
        for (int i = 0; i < rowIds.length; i++) {
            findViewById(rowIds[i]).setOnClickListener(this);
        }
        showUnreadTags();
    }

    private void showUnreadTags() {
        for (int i = 0; i < unreadTagIds.length; i++) {
            boolean unread = !NEW_MainActivity.loadData.getNotice_unread().get(i).equals("0");
            findViewById(unreadTagIds[i]).setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < rowIds.length; i++) {
            if (v.getId() == rowIds[i]) {
                // The notice list marks what it lists as read, so this type has nothing unread
                // once opened; the tab badge follows.
                NEW_MainActivity.loadData.getNotice_unread().set(i, "0");
                NEW_MainActivity.refreshUnreadFlag(false);
                NEW_MainActivity.tabAdapter.notifyDataSetChanged();
                showUnreadTags();

                Intent intent = new Intent(getActivity(), NEW_NoticeActivity.class);
                intent.putExtra("title", ((TextView) v).getText().toString());
                intent.putExtra("type", noticeTypes[i]);
                startActivity(intent);
            }
        }
    }
}
