/*
 * Shows a list of JSONObjects as single-text item_kemu rows. When flag equals "yiyuan" each row
 * shows "CityName", otherwise "Xname". A click sends a Message to the caller's Handler with what
 * set to 2 ("yiyuan") or 5 (anything else) and obj set to the row position, so the Handler decides
 * what happens next.
 */
package com.almelix.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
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

public class SmallClassAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this initial list with the caller's list itself, not a copy.
	 */
	List<JSONObject> mList = new ArrayList<JSONObject>();
	smallitemLayout appItem;
	Context mContext;
	Handler handler;
	/**
	 * Compared with flag.equals in both getView and the click listener, so it must be non-null.
	 */
	String flag;

	public SmallClassAdapter(Context context, List<JSONObject> kesh,
			Handler handler, String flag) {
		this.mContext = context;
		this.mList = kesh;
		this.handler = handler;
		this.flag = flag;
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

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_kemu, null);
			appItem = new smallitemLayout();
			appItem.mTextView = (TextView) convertView
					.findViewById(R.id.item_kemu_text);
			convertView.setTag(appItem);
		} else {
			appItem = (smallitemLayout) convertView.getTag();
		}

		try {
			// The colour is set on every bind because the view may be recycled.
			appItem.mTextView.setTextColor(mContext.getResources().getColor(
					R.color.text_color));
			if (flag.equals("yiyuan")) {
				appItem.mTextView.setText(mList.get(position).getString(
						"CityName").toString());
			} else {
				appItem.mTextView.setText(mList.get(position)
						.getString("Xname").toString());
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		// The background is reset on each bind for the same reason.
		convertView.setBackgroundResource(R.drawable.transparent);

		// A new listener is attached on each bind. It captures this call's final position, so a
		// recycled view reports its current row.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (flag.equals("yiyuan")) {
					Message msg = new Message();
					msg.what = 2;
					// The position is autoboxed, so the Handler receives an Integer.
					msg.obj = position;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 5;
					msg.obj = position;
					handler.sendMessage(msg);
				}
			}
		});
		return convertView;
	}

}
