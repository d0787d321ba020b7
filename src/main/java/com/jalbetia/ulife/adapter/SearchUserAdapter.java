/*
 * Fills each row of the user search results with the user's name, coloring the part that matches
 * the search key held by the hosting search activity.
 */
package com.jalbetia.ulife.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.activity.SearchUserActivity;
import com.jalbetia.ulife.bean.UserList;
import com.jalbetia.ulife.model.ViewHolder;

import java.util.List;

public class SearchUserAdapter extends CommonAdapter<UserList> {

	private String nameKey;
	private Context context;
	
	public SearchUserAdapter(Context context, List<UserList> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder helper, UserList item) {
		
		// Reads the key for every row, so the adapter's context must be a SearchUserActivity or
		// this cast fails.
		nameKey = ((SearchUserActivity)context).nameKey;
		
		TextView tv_search_name = (TextView) helper.getView(R.id.tv_search_name);
		
		// Only the first match counts, e.g. name "alice" with key "li" gives index 1.
		int index = item.getUserName().indexOf(nameKey, 0);
		SpannableStringBuilder builder = new SpannableStringBuilder(item.getUserName());
		
		ForegroundColorSpan blueSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.text_username_color));
		// With no match, the whole name is colored.
		if (index < 0) {
			builder.setSpan(blueSpan, 0, item.getUserName().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_search_name.setText(builder);
		} else {
			// For the example above, this colors characters 1 up to 3, end exclusive.
			builder.setSpan(blueSpan, index, nameKey.length()+index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_search_name.setText(builder);
		}
		
	}

}
