/*
 * Binds district names into list rows, coloring every character of a name that also occurs in the
 * current filter string, so typed search characters stand out.
 */
package com.jalbetia.ulife.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.bean.District;
import com.jalbetia.ulife.model.ViewHolder;

import java.util.List;

public class AllCityAdapter extends CommonAdapter<District> {

	private String dimString = "";

	public AllCityAdapter(Context context, List<District> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	public String getDimString() {
		return dimString;
	}

	/**
	 * Only rows bound after this call use the new filter; rows already shown keep their old
	 * coloring until redrawn.
	 */
	public void setDimString(String dimString) {
		this.dimString = dimString;
	}

	@Override
	public void convert(ViewHolder helper, District item) {

		SpannableString string = new SpannableString(item.getName());
		String temp = "";
		int length = string.length();
		for (int i = 0; i < length; i++) {
			char ch = string.charAt(i);
			temp = String.valueOf(ch);
			// Matching is per character, not per substring: with filter "北京" the name "南京" colors
			// only its second character.
			if (dimString.contains(temp)) {
				string.setSpan(new ForegroundColorSpan(mContext.getResources()
						.getColor(R.color.text_username_color)), i, i + 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		TextView cityTv = helper.getView(R.id.cityTv);
		cityTv.setText(string);
	}

}
