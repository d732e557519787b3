/*
 * Shows shared patient experiences, one JSONObject per item_yisheng_fenxiang row, and opens
 * FengxiangbingqingActivity with the same record when a row is tapped. getView fills five plain
 * fields directly and builds a sixth as styled HTML from "TreatMethod" and "ExperienceShare". The
 * click listener reads the list again at tap time, so it sees the list's contents at that moment,
 * not at bind time.
 */
package com.almelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.oldpractioner.FengxiangbingqingActivity;
import com.almelix.patient.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiuYiAdapter extends BaseAdapter {
    private Context mcontext;
	List<JSONObject> mListData = new ArrayList<>();

	public JiuYiAdapter(Context context,List<JSONObject> mLis) {
		this.mcontext = context;
		// The list is kept by reference, so the caller's later changes show up after
		// notifyDataSetChanged.
		this.mListData = mLis;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A single field shared by all rows; during a getView call it points at the holder of the row
	 * being bound.
	 */
	AppItem appItem;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_yisheng_fenxiang,null);
			appItem = new AppItem();
			appItem.fx_name = (TextView) convertView.findViewById(R.id.fx_name);
			appItem.fx_time = (TextView) convertView.findViewById(R.id.fx_time);
			appItem.fx_jibing1 = (TextView) convertView.findViewById(R.id.fx_jibing1);
			appItem.fx_liaoxiao1 = (TextView) convertView.findViewById(R.id.fx_liaoxiao1);
			appItem.fx_taidu1 = (TextView) convertView.findViewById(R.id.fx_taidu1);
			appItem.et_fx_EditText = (TextView) convertView.findViewById(R.id.et_fx_EditText);
			convertView.setTag(appItem);
		}else{
			appItem = (AppItem) convertView.getTag();
		}
		// All reads sit in one try, so the first missing key stops binding and leaves the later
		// fields as a recycled view had them.
		try {
			appItem.fx_name.setText(mListData.get(position).getString("UserName").toString());
			appItem.fx_time.setText(mListData.get(position).getString("CreateTime").toString());
			appItem.fx_jibing1.setText(mListData.get(position).getString("Disease").toString());
			appItem.fx_liaoxiao1.setText(mListData.get(position).getString("Efficacy").toString());
			appItem.fx_taidu1.setText(mListData.get(position).getString("Feeling").toString());
			String treatMethod = mListData.get(position).getString("TreatMethod").toString();
			// The text is a fixed label in color #363636, then the treat method in the same color,
			// then the experience text unstyled. Both values are inserted as they are, so any tags
			// inside them are also interpreted by Html.fromHtml.
			appItem.et_fx_EditText.setText(Html.fromHtml("<font color=#363636>看病过程:</font>以<font color=#363636>"+treatMethod+"</font>的方式治疗,"+mListData.get(position).getString("ExperienceShare").toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		convertView.setBackgroundResource(R.drawable.onclick_bg);
		
        //添加Item 类 Click 事件
		convertView.setOnClickListener(new View.OnClickListener() {
			
			private Intent mIntent;

			@Override
			public void onClick(View v) {
				try {
					mIntent = new Intent(mcontext, FengxiangbingqingActivity.class);
					// Every extra is a String. The key "treatMethod" starts in lower case, unlike
					// the JSON key "TreatMethod", so the receiving activity must read it under
					// this spelling.
					mIntent.putExtra("UserName", mListData.get(position).getString("UserName").toString());
					mIntent.putExtra("CreateTime", mListData.get(position).getString("CreateTime").toString());
					mIntent.putExtra("Disease", mListData.get(position).getString("Disease").toString());
					mIntent.putExtra("Efficacy", mListData.get(position).getString("Efficacy").toString());
					mIntent.putExtra("Feeling", mListData.get(position).getString("Feeling").toString());
					mIntent.putExtra("treatMethod", mListData.get(position).getString("TreatMethod").toString());
					mIntent.putExtra("ExperienceShare", mListData.get(position).getString("ExperienceShare").toString());
					mcontext.startActivity(mIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}
	class AppItem
	{
		TextView fx_name;
		TextView fx_time;
		TextView fx_jibing1;
		TextView fx_liaoxiao1;
		TextView fx_taidu1;
		TextView et_fx_EditText;
		ImageView AppImg;
	}
}
