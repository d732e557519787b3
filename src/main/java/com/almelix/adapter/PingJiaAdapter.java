/*
 * Shows doctor evaluations, one JSONObject per item_yisheng_pingjia row. Each row has a
 * consultation-type label from "type", a masked reviewer name, the time, the evaluation text, the
 * question and a rating icon from "score". Tapping a row opens PingjiaxiangqingActivity with that
 * label and the record's raw fields. The label is staged in the zixun field during binding, then
 * copied into a final local for the click listener.
 */
package com.almelix.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.oldpractioner.PingjiaxiangqingActivity;
import com.almelix.patient.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PingJiaAdapter extends BaseAdapter{
	Context mContext;
	
	PingLayout appItem;
	 /**
	  * Shared across rows and holds the label of the row bound most recently, which is why each
	  * listener takes its own copy.
	  */
	 private String zixun;
	 private String maskedName;
	List<JSONObject> mList = new ArrayList<>();
	public PingJiaAdapter(Context mContext,List<JSONObject> mList){
		this.mContext = mContext;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yisheng_pingjia,null);
			appItem = new PingLayout();
			appItem.mText_leibie = (TextView) convertView.findViewById(R.id.pj_leibie);
			appItem.mText_name = (TextView) convertView.findViewById(R.id.pj_name);
			appItem.mText_time = (TextView) convertView.findViewById(R.id.pj_time);
			appItem.mText_text = (TextView) convertView.findViewById(R.id.pj_beirong);
			appItem.mImage_pingjia = (ImageView) convertView.findViewById(R.id.img_pingjia);
			appItem.mText_wenti = (TextView) convertView.findViewById(R.id.pj_wenti);
			convertView.setTag(appItem);
		}else{
			appItem = (PingLayout) convertView.getTag();
		}
		try {
			// Codes "0" to "4" each set a fixed label. Any other code changes neither the label
			// nor zixun, so both keep what an earlier binding left.
			if(mList.get(position).getString("type").toString().equals("0")){
				appItem.mText_leibie.setText("免费咨询");
				zixun="免费咨询";
			}else if(mList.get(position).getString("type").toString().equals("1")){
				appItem.mText_leibie.setText("图文咨询");
				zixun="图文咨询";
			}else if(mList.get(position).getString("type").toString().equals("2")){
				appItem.mText_leibie.setText("电话咨询");
				zixun="电话咨询";
			}else if(mList.get(position).getString("type").toString().equals("3")){
				appItem.mText_leibie.setText("私人医生");
				zixun="私人医生";
			}else if(mList.get(position).getString("type").toString().equals("4")){
				zixun ="门诊预约";
				appItem.mText_leibie.setText("门诊预约");
			}
			String name = mList.get(position).getString("name").toString();
			// A non-empty name shows only its first character plus "**", so "Alice" becomes "A**";
			// an empty name is shown empty.
			if(!name.equals("")&&name!=null){
				maskedName = name.substring(0, 1);
				appItem.mText_name.setText(maskedName+"**");
			}else{
				appItem.mText_name.setText(name);
			}
			
			appItem.mText_time.setText(mList.get(position).getString("Evatime").toString());
			// An empty "EvaContent" is replaced by a fixed placeholder text instead of a blank.
			if(mList.get(position).getString("EvaContent").toString().equals("")){
				appItem.mText_text.setText("无");
			}else{
				appItem.mText_text.setText(mList.get(position).getString("EvaContent").toString());
			}
			appItem.mText_wenti.setText(mList.get(position).getString("content").toString());
			// Scores are compared as strings: "10" and "30" each get their own icon, and any other
			// string, such as "20", gets bumanyi.
			if(mList.get(position).getString("score").toString().equals("10")){
				appItem.mImage_pingjia.setImageResource(R.drawable.manyi);
			}else if(mList.get(position).getString("score").toString().equals("30")){
				appItem.mImage_pingjia.setImageResource(R.drawable.henmanyi);
			}else{
				appItem.mImage_pingjia.setImageResource(R.drawable.bumanyi);	
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// consultation type of this row, kept for its click handler
		final String itemZixun = zixun;
		
		convertView.setBackgroundResource(R.drawable.onclick_bg);
        //添加Item 类 Click 事件
		convertView.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PingjiaxiangqingActivity.class);
				// The label is fixed at bind time, while the other extras are read from the list
				// when the row is tapped.
				intent.putExtra("zixun", itemZixun);
				try {
					intent.putExtra("name", mList.get(position).getString("name").toString());
					intent.putExtra("time", mList.get(position).getString("Evatime").toString());
					intent.putExtra("EvaContent", mList.get(position).getString("EvaContent").toString());
					intent.putExtra("content", mList.get(position).getString("content").toString());
					// The extra carries the raw score string, such as "30", not the icon chosen
					// for it.
					intent.putExtra("pingjia", mList.get(position).getString("score").toString());
					mContext.startActivity(intent);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

}
