/*
 * Shows the apprentices of one doctor, whose id arrives in the launching Intent. onCreate opens
 * the progress dialog and calls getData. getData requests the list, appends each returned JSON
 * object to mList and, on the first success, creates HospitalAdapter over that same list. Every
 * success and failure path closes the dialog. HospitalAdapter binds each record to a recycled row
 * that holds an ItemLayout, and tapping a row opens OldDoctorDetailActivity for that record's Id.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuDiActivity extends BaseActivity {

	/**
	 * 徒弟
	 */

	private ListView mListView;
	/**
	 * Backing list shared by reference with HospitalAdapter, so rows appended here appear once the
	 * adapter is notified.
	 */
	private List<JSONObject> mList;
	private HospitalAdapter mAdapter;
	private Intent mIntent;
	private String doctorId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tudi);
		showDialog(this, "");
		mList = new ArrayList<JSONObject>();
		findView();
		// Requires an "id" string extra, because getStringExtra returns null when it is absent and
		// toString would then throw.
		doctorId = getIntent().getStringExtra("id").toString();
		getData(doctorId);
	}

	private void findView() {
		mListView = (ListView) findViewById(R.id.tudi_listview);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.tudi_back:
			finish();
			break;

		default:
			break;
		}
	}

	public void getData(String doctorId) {
		String url = AllStaticMessage.URL_guoji_doctor_tudi + doctorId;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status is compared as a string, and anything but "true" shows the server's
					// Results text as the message.
					if (response.getString("Status").equals("true")) {
						JSONArray araayDate = response.getJSONArray("Results");
						for (int i = 0; i < araayDate.length(); i++) {
							mList.add(araayDate.getJSONObject(i));
						}
						// The adapter is built once over mList; later calls only notify it, since
						// the list it holds already contains the appended rows.
						if (mAdapter == null) {
							mAdapter = new HospitalAdapter(mList);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(TuDiActivity.this,
								response.getString("Results").toString(), 500)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try/catch so the dialog closes even when a field is missing from
				// the response.
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// Handles the JSON-body failure variant without calling super, so both failure
				// kinds end with the dialog closed.
				closeDialog();
			}

		});
	}

	/**
	 * listview的适配器
	 * 
	 */

	public class HospitalAdapter extends BaseAdapter {

		DisplayImageOptions options;
		List<JSONObject> mListDate = new ArrayList<JSONObject>();
		ItemLayout appItem;

		/**
		 * Keeps the caller's list itself, replacing the empty list made at field initialisation.
		 */
		public HospitalAdapter(List<JSONObject> mlListDate) {
			mListDate = mlListDate;
			options = MyTools.createOptions(R.drawable.icon);
		}

		@Override
		public int getCount() {
			return mListDate.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// New rows are inflated and their four child views cached in an ItemLayout tag;
			// recycled rows read the holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(TuDiActivity.this).inflate(
						R.layout.item_guoji_list, null);
				appItem = new ItemLayout();
				appItem.mImg = (ImageView) convertView
						.findViewById(R.id.item_guoji_img);
				appItem.mText_name = (TextView) convertView
						.findViewById(R.id.item_guoji_name);
				appItem.mText_nick = (TextView) convertView
						.findViewById(R.id.item_guoji_nick);
				appItem.mText_shanchang = (TextView) convertView
						.findViewById(R.id.item_guoji_shanchang);
				convertView.setTag(appItem);
			} else {
				appItem = (ItemLayout) convertView.getTag();
			}
			try {
				// The record's Img path is appended to URL_GBase to form the full image address.
				String ImgUrl = AllStaticMessage.URL_GBase
						+ mListDate.get(position).getString("Img").toString();
				ImageLoader.getInstance().displayImage(ImgUrl, appItem.mImg,
						options);
				appItem.mText_name.setText(mListDate.get(position)
						.getString("name").toString());
				appItem.mText_nick.setText(mListDate.get(position)
						.getString("NickName").toString());
				// The specialty text comes from a key literally named "TRIM(illness)" and passes
				// through MyTools.replace before display.
				String shanchang = mListDate.get(position)
						.getString("TRIM(illness)").toString();

				shanchang = MyTools.replace(shanchang);
				appItem.mText_shanchang.setText(shanchang);
			} catch (JSONException e) {
				// A missing key stops binding at that field, so the later views keep whatever the
				// recycled row showed before.
				e.printStackTrace();
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						mIntent = new Intent(TuDiActivity.this,
								OldDoctorDetailActivity.class);
						// Passes the record's Id, an empty Pid and flag "false" to the detail
						// screen.
						mIntent.putExtra("Id", mListDate.get(position)
								.getString("Id").toString());
						mIntent.putExtra("Pid", "");
						mIntent.putExtra("flag", "false");
						startActivity(mIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * 列表项的控件
	 * 
	 */
	class ItemLayout {
		ImageView mImg;
		TextView mText_name, mText_nick, mText_shanchang;
	}
}
