/*
 * Shows a list of chat conversations passed in the launching intent under "Conversationlist".
 * onCreate reads the list, shows a toast with each conversation's target id, and attaches
 * MyAdapter. MyAdapter reads the same list field for the row count and row contents. Each row
 * shows a time built from the target id, the sender name and the latest message.
 */
package com.almelix.oldpractioner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import io.rong.imlib.model.Conversation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HuihualiebiaoActivity extends Activity {

	private ListView lv_huihualiebiao_ListView;
	/**
	 * Must be present in the intent, because onCreate iterates it right away and the adapter sizes
	 * itself from it.
	 */
	private List<Conversation> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huihualiebiao);

		lv_huihualiebiao_ListView = (ListView) findViewById(R.id.lv_huihualiebiao_ListView);
		Intent intent=getIntent();
		list = intent.getParcelableArrayListExtra("Conversationlist");
		for (Conversation con:list) {
			con.getTargetId();
			Toast.makeText(HuihualiebiaoActivity.this, con.getTargetId()+"",Toast.LENGTH_SHORT).show();
		}
		lv_huihualiebiao_ListView.setAdapter(new MyAdapter());

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.huihualiebiao, menu);
		return true;
	}
	/**
	 * Uses the view-holder pattern: each inflated row keeps its AppItem in its tag, so recycled
	 * rows skip findViewById.
	 */
	class MyAdapter extends BaseAdapter {
		public MyAdapter() {
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		DisplayImageOptions options = MyTools.createOptions(R.drawable.icon);
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when there is no recycled view to reuse.
			if (convertView == null) {
				View v = LayoutInflater.from(HuihualiebiaoActivity.this).inflate(
						R.layout.huihualiebiao1,null);
				appItem = new AppItem();
				appItem.AppImg = (ImageView) v
						.findViewById(R.id.huihualiebiao1_item_img);
				appItem.AppText_time = (TextView) v
						.findViewById(R.id.huihualiebiao1_time);
				appItem.AppText_name = (TextView) v
						.findViewById(R.id.huihualiebiao1_item_name);
				appItem.AppText_xiaoxi = (TextView) v
						.findViewById(R.id.huihualiebiao1_item_kemu);
				v.setTag(appItem);
				convertView = v;

			} else {
				appItem = (AppItem) convertView.getTag();
			}
			
			try {
				// The Date is built from the target id string with the deprecated constructor,
				// hence the annotation. Any exception while filling the row is printed, and the
				// row keeps whatever text its recycled views already held.
				Date date = new Date(list.get(position).getTargetId());
				SimpleDateFormat  sdf = new SimpleDateFormat("yyyy/MM/dd");  						
				sdf.format(date);
				appItem.AppText_time.setText(date.toString());
				appItem.AppText_name.setText(list.get(position).getSenderUserName());
				appItem.AppText_xiaoxi.setText(list.get(position).getLatestMessage().toString());
				
			} catch (Exception e) {
				e.printStackTrace();
			}				
			return convertView;
		}
		/**
		 * Shared field that each getView call reassigns before use.
		 */
		private AppItem appItem;
	}

	/**
	 * Holds the views of one row, cached in the row's tag.
	 */
	class AppItem {
		ImageView AppImg;
		TextView AppText_time;
		TextView AppText_name;
		TextView AppText_xiaoxi;
	}

}
