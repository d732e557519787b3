/*
 * Binds each JSONObject in the given list to one item_dongtai row, showing its "content" and
 * "Createtime" strings. getView inflates a row only when no recycled view is passed in. It keeps
 * the DongLayout holder in that view's tag, so recycled rows skip the findViewById lookups.
 */
package com.almelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almelix.patient.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DongTaiAdapter extends BaseAdapter{
	Context mContext;
	DongLayout appItem;
	List<JSONObject> mList = new ArrayList<>();
	public DongTaiAdapter(Context mContext,List<JSONObject> mList){
		this.mContext = mContext;
		// The list is kept by reference, so the caller's later changes show up after
		// notifyDataSetChanged.
		this.mList = mList;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dongtai,null);
			appItem = new DongLayout();
			appItem.mText_text = (TextView) convertView.findViewById(R.id.dongtai_text);
			appItem.mText_time= (TextView) convertView.findViewById(R.id.dongtai_time);
			convertView.setTag(appItem);
		}else{
			appItem = (DongLayout) convertView.getTag();
		}
		// If a row lacks either key, the JSONException is only logged. Text set before the missing
		// key stays, and later fields keep whatever a recycled view last showed.
		try {
			appItem.mText_text.setText(mList.get(position).getString("content").toString());
			appItem.mText_time.setText(mList.get(position).getString("Createtime").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		convertView.setBackgroundResource(R.drawable.onclick_bg);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		return convertView;
	}

}
