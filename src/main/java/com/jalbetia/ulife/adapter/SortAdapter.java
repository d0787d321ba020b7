/*
 * Lists SortModel items under letter headers. A row's section is the character code of its first
 * sort letter. convert shows the header only when the row is the first whose letter matches, so
 * each letter gets a single header only if the list is sorted by letter.
 */
package com.jalbetia.ulife.adapter;

import android.content.Context;
import android.view.View;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.jalbetia.ulife.activity.R;
import com.jalbetia.ulife.bean.SortModel;
import com.jalbetia.ulife.model.ViewHolder;
import com.jalbetia.ulife.util.LogUtil;

import java.util.List;

public class SortAdapter extends CommonAdapter<SortModel> implements SectionIndexer{

	public SortAdapter(Context context, List<SortModel> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.mDatas = mDatas;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Linear scan from the top, comparing the uppercased first letter with section; returns -1
		// when no row matches.
		for(int i=0;i<getCount();i++){  
            String sortStr=mDatas.get(i).getSortLetters(); 
            char firstChar=sortStr.toUpperCase().charAt(0); 
            if(firstChar==section){  
                return i;  
            }  
        }     
        return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		LogUtil.e("字母", mDatas.get(position).getSortLetters().charAt(0)+"");
		// Returns the raw first character, not uppercased; e.g. 'a' gives 97, which
		// getPositionForSection never matches, so that row shows no header. Sort letters must be
		// non-empty.
		return mDatas.get(position).getSortLetters().charAt(0);
	}
	
	@Override
	public void convert(final ViewHolder holder, final SortModel item) {
		TextView tvLetter = (TextView)holder.getView(R.id.catalog);
		int section = getSectionForPosition(holder.getPosition());
		
		// E.g. rows "A","A","B": row 0 has section 65 and first position 0, so it shows "A"; row 1
		// hides its header; row 2 shows "B".
		if(holder.getPosition() == getPositionForSection(section)){
			tvLetter.setVisibility(View.VISIBLE);
			tvLetter.setText(String.valueOf((char) section));
		}else{
			tvLetter.setVisibility(View.GONE);
		}
		
		holder.setText(R.id.title, mDatas.get(holder.getPosition()).getName());
	}

}
