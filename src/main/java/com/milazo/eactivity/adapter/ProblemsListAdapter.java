/*
 * Lists common questions and shows the answer of only the row whose index equals
 * ProblemsActivity.expandedIndex. Every other row's answer is hidden, so changing that static
 * field and refreshing the list moves the expanded row.
 */
package com.milazo.eactivity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.milazo.eactivity.R;
import com.milazo.eactivity.model.QaList;
import com.milazo.eactivity.ui.ProblemsActivity;

import java.util.ArrayList;

/**
 * 常见问题列表适配器，只展开选中问题的答案
 */
public class ProblemsListAdapter extends BaseAdapter {
	private ArrayList<QaList.Qa_List> infoList;
	private Context mContext;
	
	public ProblemsListAdapter(ArrayList<QaList.Qa_List> list,Context context) {
		infoList = list;
		mContext = context;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows.
		return infoList == null ? 0 : infoList.size();
	}

	@Override
	public Object getItem(int index) {
		return infoList == null ? null : infoList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		final ProblemItemHolder holder;
		if (view == null) {
			holder = new ProblemItemHolder();
			// Inflating with a null parent and false attaches nothing; the list attaches the row
			// itself.
			view=LayoutInflater.from(mContext).inflate(R.layout.item_problems_list, null,false);
			holder.question=(TextView) view.findViewById(R.id.itemProblemsQ);
			holder.answer=(TextView) view.findViewById(R.id.itemProblemsA);
			view.setTag(holder);
		}else{
			holder = (ProblemItemHolder)view.getTag();
		}
		if(infoList!=null){
			if (null != holder.question)
				holder.question.setText(infoList.get(index).getQ());
			if (null != holder.answer){
				// Non-matching rows use GONE, so their answer takes no space, and the answer text
				// is set only when a row expands.
				if(ProblemsActivity.expandedIndex==index){
					holder.answer.setVisibility(View.VISIBLE);
					holder.answer.setText(infoList.get(index).getA());
				}else{
					holder.answer.setVisibility(View.GONE);
				}
			}
		}
		return view;
	}
	private class ProblemItemHolder{
		TextView question;
		TextView answer;
	}
}
