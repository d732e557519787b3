/*
 * Lists the current user's medical records for one of five relation categories, fetched as JSON
 * from a server, and can also let the caller pick one record. A category button press goes through
 * doclick to getMessage, which highlights the button, empties the shared list, drops the adapter
 * and calls getData. The response handler then refills the list and attaches a new adapter. When
 * the launch intent's flag extra is "yes", each row shows a checkbox whose change returns that
 * record's id and title to the caller and finishes the activity. Tapping a row opens
 * BingLiDetailActivity with the record's Id.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_GridView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_My_BingLi extends BaseActivity{
	
	private ListView mListView;
	private MyListAdapter mAdapter;
	/**
	 * Backing list for the adapter. MyListAdapter holds this same reference, so clearing or
	 * filling it changes what the ListView shows once the adapter is notified.
	 */
	private List<JSONObject> mListDta;
	private Intent mIntent;
	/**
	 * Value of the launch intent's flag extra. "yes" turns on pick mode, which shows the row
	 * checkboxes and the empty-list prompt.
	 */
	private String showFlag;
	
	/**
	 * Current category string, sent as TypeCome and passed to ActivityUpBingLi. It starts at the
	 * first category so that onCreate loads that one.
	 */
	private  String typename="自己";
	private  Button mBtn_ziji;//自己
	private  Button mBtn_aren;//爱人
	private  Button mBtn_haizi;//孩子
	private  Button mBtn_fumu;//父母
	private  Button mBtn_pengyou;//朋友
	private  LinearLayout	mLayout;//背景框
	
	 private TextView mTextView_keshi;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bingli);
		mListDta=new ArrayList<JSONObject>();
		showFlag=getIntent().getStringExtra("flag");
		findView();
		
		// The first load uses index 0, matching the default typename, so the button highlight and
		// the data agree.
		getMessage(typename,0);
		}

	private void findView(){
		mBtn_ziji=(Button)findViewById(R.id.btn_ziji);
		mBtn_aren=(Button)findViewById(R.id.btn_aren);
		mBtn_haizi=(Button)findViewById(R.id.btn_haizi);
		mBtn_fumu=(Button)findViewById(R.id.btn_fumu);
		mBtn_pengyou=(Button)findViewById(R.id.btn_pengyou);
		mLayout=(LinearLayout)findViewById(R.id.rel_who);
		
		mTextView_keshi=(TextView)findViewById(R.id.bingli_keshi);
		mListView=(ListView)findViewById(R.id.bingli_list);
		
	
	}
	
	/**
	 * Handles clicks by view id. Each category button sets typename and reloads with its index 0
	 * to 4, bl_add opens the upload screen with request code 1, and my_bingli closes the activity.
	 */
	public void doclick(View v){
		switch (v.getId()) {
		case R.id.my_bingli:
			finish();
			break;
		case R.id.btn_ziji:
			typename="自己";
			getMessage(typename,0);
			break;
		case R.id.btn_aren:
			typename="爱人";
			getMessage(typename,1);
			break;
		case R.id.btn_haizi:
			typename="孩子";
			getMessage(typename,2);
			break;
		case R.id.btn_fumu:
			typename="父母";
			getMessage(typename,3);
			break;
		case R.id.btn_pengyou:
			typename="朋友";
			getMessage(typename,4);
			break;
		case R.id.bl_add:
			mIntent=new Intent(this, ActivityUpBingLi.class);
			mIntent.putExtra("typename", typename);
			// Request code 1 is what onActivityResult checks to reload after a record is added.
			startActivityForResult(mIntent, 1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resets the screen before each fetch. It shows the loading dialog, highlights button num, and
	 * clears the data. It notifies the old adapter so stale rows vanish at once, then nulls it so
	 * the success handler attaches a fresh one.
	 */
	private void getMessage(String type,int num){
		showDialog(this, "");
		setView(num);
		if (mListDta!=null) {
			mListDta.clear();
		}
		if (mAdapter!=null) {
			mAdapter.notifyDataSetChanged();
			mAdapter=null;
		}
		getData(type);
	}
	
		/**
		 * After ActivityUpBingLi returns RESULT_OK for request 1, the view switches back to the
		 * first category and reloads. Other request codes and cancelled results are ignored.
		 */
		protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
			super.onActivityResult(requestCode, resultCode, returnIntent);
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 1:
					if (mListDta!=null) {
						mListDta.clear();
					}
					if (mAdapter!=null) {
						mAdapter.notifyDataSetChanged();
						mAdapter=null;
					}
					typename="自己";
					getMessage(typename,0);
					break;
				default:
					break;
				}
			}
		}
	
	/**
	 * Fetches only page 1 of records for the current user and the given category. The URL is the
	 * base string, then the uid, then the page and TypeCome query parameters. Results are appended
	 * to mListDta, so callers must clear it first, as getMessage does.
	 */
	public void getData(String type) {
		StringBuilder url = new StringBuilder();
		url.append(AllStaticMessage.URL_person_bingli);
		url.append(AllStaticMessage.mUser.getUid());
		url.append("&page="+1);
		url.append("&TypeCome="+type);
		HttpUtil.get(url.toString(), this, returnDialog(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
								// Status is compared as the string "true". Any other value shows
								// the server's Results text as the message.
								if (response.getString("Status").equals("true")) {
									JSONArray mArray=response.getJSONArray("Results");
									for (int i = 0; i < mArray.length(); i++) {
										mListDta.add( mArray.getJSONObject(i) );
									}
									// The adapter is created only when it is null, which
									// getMessage ensures before each fetch. It wraps mListDta
									// itself rather than a copy.
									if (mAdapter==null) {
										mAdapter=new MyListAdapter(mListDta);
										mListView.setAdapter(mAdapter);
									}
									// An empty result shows the prompt to create a record only in
									// pick mode.
									if (mListDta.size()==0&&showFlag.equals("yes")) {
										Toast.makeText(Activity_My_BingLi.this,"请新建病历", 500).show();
									}
								}else {
									Toast.makeText(Activity_My_BingLi.this, response.getString("Results"), 500).show();
								}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Placed after the try block so the dialog closes even when the JSON lacks
						// an expected key.
						closeDialog();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(Activity_My_BingLi.this, "对不起,请稍后重试",
								500).show();
						closeDialog();
					}

					@Override
					public void onStart() {
						// called before request is started
						super.onStart();
					}

					@Override
					public void onFinish() {
						// called when request is finished
						super.onFinish();
					}
				});
	}

	/**
	 * Resets all five buttons to white, then colours button num with tab_dibu and sets the
	 * matching background. For example, num 2 colours mBtn_haizi and uses jilu_3. A num outside 0
	 * to 4 leaves every button white and the background unchanged.
	 */
	private void setView(int num) {   
		mBtn_ziji.setTextColor(getResources().getColor(R.color.white));
		mBtn_aren.setTextColor(getResources().getColor(R.color.white));
		mBtn_haizi.setTextColor(getResources().getColor(R.color.white));
		mBtn_fumu.setTextColor(getResources().getColor(R.color.white));
		mBtn_pengyou.setTextColor(getResources().getColor(R.color.white));
		switch (num) {
		case 0:
			mBtn_ziji.setTextColor(getResources().getColor(R.color.tab_dibu));
			mLayout.setBackgroundResource(R.drawable.jilu_1);
			break;
		case 1:
			mBtn_aren.setTextColor(getResources().getColor(R.color.tab_dibu));
			mLayout.setBackgroundResource(R.drawable.jilu_2);
			break;
		case 2:
			mBtn_haizi.setTextColor(getResources().getColor(R.color.tab_dibu));
			mLayout.setBackgroundResource(R.drawable.jilu_3);
			break;
		case 3:
			mBtn_fumu.setTextColor(getResources().getColor(R.color.tab_dibu));
			mLayout.setBackgroundResource(R.drawable.jilu_4);
			break;
		case 4:
			mBtn_pengyou.setTextColor(getResources().getColor(R.color.tab_dibu));
			mLayout.setBackgroundResource(R.drawable.jilu_5);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * item
	 */
	class AppItem{

		/**
		 * Views of one row, looked up once per inflated row and kept as the row view's tag.
		 */
		TextView mText_title;
		TextView mText_name;
		TextView mText_time; //时间
		TextView mText_neirong;
		My_GridView mGridView;
		ImageView mImg_luru;//录入医生标记
		CheckBox mImg_select;
	}
	
	
	/**
	 * 适配器
	 *
	 */
	private class MyListAdapter extends BaseAdapter{
		/**
		 * Replaced in the constructor by the activity's mListDta, so the adapter shows that shared
		 * list.
		 */
		List<JSONObject> mList=new ArrayList<JSONObject>();
		
		/**
		 * Holder of the row being bound, reassigned on every getView call.
		 */
		AppItem appItem;
		public MyListAdapter(List<JSONObject> mListDta) {
			mList=mListDta;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of the record. Rows read mList directly by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates the row and caches its views only for a new row. Recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(Activity_My_BingLi.this).inflate(R.layout.item_bingli_list,null);
				appItem=new AppItem();
				appItem.mGridView=(My_GridView)convertView.findViewById(R.id.bingli_item_grid);
				appItem.mText_title=(TextView)convertView.findViewById(R.id.bingli_item_title);
				appItem.mText_time=(TextView)convertView.findViewById(R.id.bingli_item_time);
				appItem.mText_name=(TextView)convertView.findViewById(R.id.bingli_item_name);
				appItem.mText_neirong=(TextView)convertView.findViewById(R.id.bingli_neirong);
				appItem.mImg_luru=(ImageView)convertView.findViewById(R.id.bingli_who_luru);
				appItem.mImg_select=(CheckBox)convertView.findViewById(R.id.select);
				convertView.setTag(appItem);
			}else {
				appItem=(AppItem)convertView.getTag();
			}
			try {
				// A missing key throws JSONException, which skips the rest of this row's binding,
				// including the checkbox setup.
				appItem.mText_time.setText(mList.get(position).getString("createtime").toString());
				appItem.mText_name.setText(mList.get(position).getString("name").toString());
				appItem.mText_neirong.setText(mList.get(position).getString("contest").toString());
				appItem.mText_title.setText(mList.get(position).getString("title").toString());
					
				// Rows whose type equals "医生录入" get the yishenglurubingli marker. Every other type
				// gets zijianbingli.
				if (mList.get(position).getString("type").toString().equals("医生录入")){
					appItem.mImg_luru.setImageResource(R.drawable.yishenglurubingli);
				}else{
					appItem.mImg_luru.setImageResource(R.drawable.zijianbingli);
				}
				String url01 = AllStaticMessage.URL_GBase+mList.get(position).getString("Img").toString();
				
				// The checkbox is shown only in pick mode.
				if (showFlag.equals("yes")) {
					appItem.mImg_select.setVisibility(View.VISIBLE);
				}else {
					appItem.mImg_select.setVisibility(View.GONE);
				}
				// A new listener is attached on every bind, so it carries the position this row
				// now shows.
				appItem.mImg_select.setOnCheckedChangeListener(new onItemCheck(appItem, position,mList));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Clicking anywhere on the row opens BingLiDetailActivity with the record's Id string.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					try {
						mIntent = new Intent(Activity_My_BingLi.this,  BingLiDetailActivity.class);
						mIntent.putExtra("id", mList.get(position).getString("Id").toString());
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
	 * Checkbox listener that, in pick mode, ends the activity with the record's id and title as
	 * RESULT_OK extras. It fires on any state change, whether checked or unchecked.
	 */
	class onItemCheck implements CompoundButton.OnCheckedChangeListener{
		AppItem appItem;
		int position;
		List<JSONObject> mListDat=new ArrayList<JSONObject>();
		public onItemCheck(AppItem appItem, int position,List<JSONObject> mList) {
			this.appItem = appItem;
			this.position = position;
			mListDat=mList;
		}
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (showFlag.equals("yes")) {
				try {
					Intent zhuceIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("id", mListDat.get(position).getString("Id").toString());
					bundle.putString("title", mListDat.get(position).getString("title").toString());
					zhuceIntent.putExtras(bundle);
					setResult(RESULT_OK, zhuceIntent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Touch listener that opens the detail page for Id on a press shorter than 1500 ms. The press
	 * is timed from ACTION_DOWN to ACTION_UP through the shared mExitTime field. It returns false
	 * so the view still receives the event.
	 */
	class ItemOnTouch implements View.OnTouchListener{
		AppItem appItem;
		int position;
		String Id;
		public ItemOnTouch(AppItem appItem, int position,String Id) {
			this.appItem = appItem;
			this.position = position;
			this.Id=Id;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mExitTime=0;
				mExitTime = System.currentTimeMillis();
				break;
			
			case MotionEvent.ACTION_UP:
				// a short press opens the record's detail page
				if ((System.currentTimeMillis() - mExitTime) < (1500)) {
					mIntent = new Intent(Activity_My_BingLi.this,  BingLiDetailActivity.class);
					mIntent.putExtra("id", Id);
					startActivity(mIntent);
				}
				break;
			default:
				break;
			}
			
			return false;
		}
		
	}
	
	/**
	 * Time in milliseconds of the latest ACTION_DOWN seen by any ItemOnTouch.
	 */
	long mExitTime=0;
	
	@Override
	public void onResume() { 
	    super.onResume();
	    // Reports the page becoming visible to Umeng analytics, paired with the call in onPause.
	    MobclickAgent.onResume(this); 
	}
	@Override
	public void onPause() { 
	    super.onPause();
	    MobclickAgent.onPause(this); 
	}
}
