/*
 * Shows the signed-in user's visit records in a grid, with three segment buttons that pick a
 * record type code of 11, 12 or 13. showPage highlights the chosen button, stores the code in
 * nType and calls reload, which clears the shared list and requests the server with the user id
 * and that code. The reply callback fills mListData and builds the adapter over that same list, so
 * clearing it in reload also empties what the grid shows. Each row picks a layout from its
 * ServiceType, and tapping a row opens a detail screen with extras taken from the row's JSON.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityJiuZhengJiLu extends BaseActivity {
	private GridView mGridView;
	private MyGridAdapter mAdapter;
	private List<JSONObject> mListData;
	private boolean intonext = true;
	private Button mBtn1, mBtn2, mBtn3;
	/**
	 * Server type code for the selected tab, starting at 11 to match page 0. reload reads it, and
	 * the reply callback compares against it to reject replies for other tabs.
	 */
	private int nType = 11;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiuzheng_jilu);
		mListData = new ArrayList<JSONObject>();
		findView();

		showPage(0);
	}

	private void findView() {
		mGridView = (GridView) findViewById(R.id.jiuzheng_tuwen);
		mGridView.setSelector(new ColorDrawable(0));
		mBtn1 = (Button) findViewById(R.id.btn_seg1);
		mBtn2 = (Button) findViewById(R.id.btn_seg2);
		mBtn3 = (Button) findViewById(R.id.btn_seg3);
	}

	/**
	 * Maps the page index to a type code: 0 gives 11, 1 gives 12, and any other value gives 13.
	 * Button backgrounds and text colors are set from the same index before the reload.
	 */
	private void showPage(int n) {

		intonext = true;
		mBtn1.setBackgroundResource(n == 0 ? R.drawable.bg_segment_select
				: R.drawable.bg_segment);
		mBtn2.setBackgroundResource(n == 1 ? R.drawable.bg_segment_select
				: R.drawable.bg_segment);
		mBtn3.setBackgroundResource(n == 2 ? R.drawable.bg_segment_select
				: R.drawable.bg_segment);

		mBtn1.setTextColor(getResources().getColor(
				n == 0 ? R.color.text_segment_selected : R.color.white));
		mBtn2.setTextColor(getResources().getColor(
				n == 1 ? R.color.text_segment_selected : R.color.white));
		mBtn3.setTextColor(getResources().getColor(
				n == 2 ? R.color.text_segment_selected : R.color.white));
		if (n == 0)
			nType = 11;
		else if (n == 1)
			nType = 12;
		else
			nType = 13;
		reload();
	}

	public void doclick(View view) {

		switch (view.getId()) {
		case R.id.jiuzheng_back:
			// When the static flag is 2, it becomes 3 and the tab host is started before this
			// screen finishes; otherwise the screen just closes.
			if (AllStaticMessage.fanhuigerenzhongxin == 2) {
				AllStaticMessage.fanhuigerenzhongxin = 3;

				Intent intent = new Intent(this, TabHostActivity.class);
				startActivity(intent);
			}
			finish();
			break;
		case R.id.btn_seg1:
			showPage(0);
			break;
		case R.id.btn_seg2:
			showPage(1);
			break;
		case R.id.btn_seg3:
			showPage(2);
			break;
		}

	}

	/**
	 * Notifying the adapter after clearing shows an empty grid right away. Setting mAdapter to
	 * null afterwards lets the reply guard accept the next reply.
	 */
	private void reload() {
		showDialog(this, "");

		if (mListData != null)
			mListData.clear();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
			mAdapter = null;
		}

		// The code is captured as a final string for the callback, e.g. nType 12 gives "12".
		final String type = String.format("%d", nType);

		// With code 12 the URL is the base address, then the user's uid, then "&type=12".
		String url = AllStaticMessage.URL_person_zixunjilu
				+ AllStaticMessage.mUser.getUid() + "&type=" + type;

		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A reply for a tab left since, or a second reply for this one, would add its
				// rows to the list shown.
				if (mAdapter != null || !type.equals(String.format("%d", nType))) {
					return;
				}
				closeDialog();
				try {
					// Status is compared as the text "true"; for any other value the Results
					// string is shown in a toast instead of rows.
					if (response.getString("Status").equals("true")) {
						JSONArray mArray = response.getJSONArray("Results");
						int nSize = mArray.length();
						for (int i = 0; i < nSize; i++) {
							mListData.add(mArray.getJSONObject(i));
						}
						// The adapter holds the mListData reference rather than a copy, so later
						// clears and adds in this activity change the grid's data.
						if (mAdapter == null) {
							mAdapter = new MyGridAdapter(mListData, type);
							mGridView.setAdapter(mAdapter);
						}
					} else
						Toast.makeText(ActivityJiuZhengJiLu.this,
								response.getString("Results"), 500).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				// On failure the list stays cleared and mAdapter stays null, so a later reply for
				// the same tab is still accepted.
				Toast.makeText(ActivityJiuZhengJiLu.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
		showDialog(this, "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The static flag is consumed once: it is reset before reloading so only one return
		// triggers a refresh, using the tab already selected.
		if (AllStaticMessage.back_list_refresh) {
			AllStaticMessage.back_list_refresh = false;
			reload();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Row view holder stored in each row's tag, so the child views are looked up once per inflated
	 * row instead of on every bind.
	 */
	class OnlineItem {
		TextView AppText_title;
		TextView AppText_time;
		TextView AppText_top_title;
		TextView Apptext_status;
		TextView Apptext_doctor;
		ImageView Apptext_redpoint;
	}

	class OfflineItem {
		TextView AppText_title;
		TextView AppText_time;
		TextView Apptext_status;
		TextView Apptext_doctor;
	}

	private class MyGridAdapter extends BaseAdapter {

		/**
		 * Same list object as the activity's mListData.
		 */
		List<JSONObject> mList;
		String type;

		public MyGridAdapter(List<JSONObject> mListData, String type) {
			mList = mListData;
			this.type = type;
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

		private String formatDateTime(String dateTime) {
			// Replaces every "T" in the value with a space, e.g. "dateTtime" becomes "date time".
			// Any other T in the text is replaced as well.
			return dateTime.replaceAll("T", " ");
		}

		// view types range from 0 to 5
		@Override
		public int getViewTypeCount() {
			// Six types let the grid keep recycled rows apart by layout; getItemViewType returns
			// only 0, 3 or 5.
			return 6;
		}

		@Override
		public int getItemViewType(int position) {
			// Defaults to 0 for any other ServiceType, and also when the key is missing, because
			// the exception is caught and 0 is returned.
			int Type = 0;
			JSONObject obj = mList.get(position);
			try {
				if (obj.getString("ServiceType").equalsIgnoreCase("医生门诊")) {
					Type = 3;
				}

				else if (obj.getString("ServiceType").equalsIgnoreCase("医生上门")) {
					Type = 5;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return Type;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Because the type count keeps layouts apart, a non-null convertView already has this
			// type's layout and its OnlineItem tag.
			final int type = getItemViewType(position);
			final JSONObject row = mList.get(position);
			OnlineItem appItem = null;
			if (convertView == null) {
				if (type == 0) {
					convertView = LayoutInflater.from(ActivityJiuZhengJiLu.this)
							.inflate(R.layout.item_jiuzheng_tuwen, null);
				} else if (type == 3) {
					convertView = LayoutInflater.from(ActivityJiuZhengJiLu.this)
							.inflate(R.layout.item_jiuzheng_yuyue_menzhen, null);
				} else if (type == 5) {
					convertView = LayoutInflater.from(ActivityJiuZhengJiLu.this)
							.inflate(R.layout.item_jiuzheng_yuyue_shangmen,
									null);
				} else {
					convertView = LayoutInflater.from(ActivityJiuZhengJiLu.this)
							.inflate(R.layout.item_jiuzheng_yuyue_shangmen,
									null);
				}

				appItem = new OnlineItem();
				appItem.AppText_top_title = (TextView) convertView
						.findViewById(R.id.text_top_title);
				appItem.AppText_title = (TextView) convertView
						.findViewById(R.id.text_title);
				appItem.AppText_time = (TextView) convertView
						.findViewById(R.id.text_time);
				appItem.Apptext_status = (TextView) convertView
						.findViewById(R.id.text_status);
				appItem.Apptext_doctor = (TextView) convertView
						.findViewById(R.id.text_doctor);
				appItem.Apptext_redpoint = (ImageView) convertView.findViewById(R.id.iv_my_log_redpoint);
				convertView.setTag(appItem);
			} else {
				appItem = (OnlineItem) convertView.getTag();
			}

			try {
				if (type == 2) {
					appItem.AppText_title.setText(row.getString("name")
							.toString()
							+ "    "
							+ row.getString("NickName").toString());
					appItem.AppText_time.setText(formatDateTime(row.getString(
							"OrderTime").toString()));
				} else if (type == 3) {
					appItem.AppText_top_title.setText(String.format("预约门诊 - %s",
							row.getString("DoctorName")));
					appItem.AppText_title.setText(row.getString("Content")
							.toString());
					appItem.Apptext_doctor.setText(String.format("价格: ￥%s",
							row.getString("Price")));
					appItem.AppText_time.setText(formatDateTime(row.getString(
							"CreateTime").toString()));
				} else {
					appItem.AppText_title.setText(row.getString("Content")
							.toString());
					appItem.AppText_time.setText(formatDateTime(row.getString(
							"CreateTime").toString()));
					appItem.Apptext_doctor.setText(String.format("医师: %s",
							row.getString("DoctorName")));
				}
				// The red point is shown only when OrderState equals "待评价"; otherwise it is set to
				// GONE so a recycled row does not keep an earlier item's point.
				String status = row.getString("OrderState");
				//设置新消息红色小点是否显示
				if ("待评价".equals(row.getString("OrderState"))) {
					appItem.Apptext_redpoint.setVisibility(View.VISIBLE);
				} else {
					appItem.Apptext_redpoint.setVisibility(View.GONE);
				}
				appItem.Apptext_status.setText(status);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The listener is replaced on every bind so that the click uses this position's row
			// and type, not those of a recycled view's earlier item.
			convertView.setBackgroundResource(R.drawable.onclick_bg);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (intonext == false)
						return;
					Intent intent;
					// Type 0 opens the consultation detail, types 3 and 5 open the appointment
					// screen with order fields, and other types ignore the tap. A missing order
					// key stops the tap before anything starts.
					if (type == 0)
						intent = new Intent(ActivityJiuZhengJiLu.this,
								ZiXunDetailActivity.class);
					else if (type == 3 || type == 5) {
						try {
							intent = new Intent(ActivityJiuZhengJiLu.this,
									YuyueActivity.class);
							intent.putExtra("order_id", row.getInt("ID"));
							intent.putExtra("TypeId", String.valueOf(type));
							intent.putExtra("Doctor", row.getString("DoctorName"));
							intent.putExtra("Price", row.getString("Price"));
						} catch (JSONException e) {
							e.printStackTrace();
							return;
						}

					} else
						return;
					// Every opened screen also gets the state, the id as a string and the type as
					// text, e.g. type 5 gives "5".
					try {
						row.getString("OrderState");
						intent.putExtra("state", row.getString("OrderState"));

						intent.putExtra("id", row.getString("ID").toString());
						intent.putExtra("type", String.format("%d", type));
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}

	}
}
