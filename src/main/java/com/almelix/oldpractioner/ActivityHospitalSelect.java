/*
 * Shows a fixed grid of ten cells. Tapping any cell opens ActivityYiShengDetail with no extras,
 * and the back button finishes the activity. Umeng analytics sessions follow onResume and onPause.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.almelix.patient.R;
import com.umeng.analytics.MobclickAgent;

public class ActivityHospitalSelect extends BaseActivity {

	private GridView mGridView;
	private Intent mIntent;
	private HospitalAdapter mAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_hospital);
		findView();
		mAdapter = new HospitalAdapter();
		mGridView.setAdapter(mAdapter);
	}

	private void findView() {

		mGridView = (GridView) findViewById(R.id.hospital_gridview);
	}

	/**
	 * Only the back button id is handled; every other view id is ignored.
	 */
	public void doclick(View view) {

		switch (view.getId()) {
		case R.id.hospital_back:
			finish();
			break;

		default:
			break;
		}
	}

	public class HospitalAdapter extends BaseAdapter {

		ItemLayout appItem;

		public HospitalAdapter() {

		}

		public int getCount() {
			// The grid always has ten cells, and no cell's text is set here, so each shows its
			// layout's own content.
			return 10;
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public View getView(int arg0, View convertView, ViewGroup arg2) {
			if (convertView == null) {
				View v = LayoutInflater.from(ActivityHospitalSelect.this)
						.inflate(R.layout.item_myguanzhu_gridview, null);
				appItem = new ItemLayout();
				appItem.mTextView = (TextView) v
						.findViewById(R.id.item_myguanzhu_name);
				v.setTag(appItem);
				convertView = v;
			} else {
				appItem = (ItemLayout) convertView.getTag();
			}

			// Every cell opens the same detail screen, with no position or id attached to the
			// intent.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					mIntent = new Intent(ActivityHospitalSelect.this,
							ActivityYiShengDetail.class);
					startActivity(mIntent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches the cell's name view so a recycled cell skips findViewById.
	 */
	class ItemLayout {
		TextView mTextView;
	}
	
	public void onResume() {
		super.onResume();
		
		
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		
		
		MobclickAgent.onPause(this);
	}

}
