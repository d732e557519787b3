/*
 * Shows a search screen and, below it, a list of entries loaded from the server. Typed text can be
 * sent from the keyboard's search action or from a search button. Either way, single quotes are
 * removed and the text is passed as "key" to SearchActivity. The click handler doclick also hides
 * the keyboard and opens the hospital and clinic pickers. first_tuijian appends the server's
 * Results to mList, which MyListAdapter shares by reference. Each row opens WebViewActivity with a
 * detail URL built from that entry's Id. The activity registers with TasckActivity in onCreate and
 * unregisters in onDestroy.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.tools.StringFormatUtil;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_ListView;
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

public class Activity_ChaZhao_ZhongYi extends BaseActivity{
	private Intent mIntent;
	private EditText mEditText_key;

	/**
	 * Holds one JSONObject per row; MyListAdapter holds this same list, so rows added here appear
	 * after notifyDataSetChanged.
	 */
	private List<JSONObject> mList;

	private MyListAdapter mAdapter;
	private My_ListView mListView;
	/**
	 * Caches a row's child views; it is stored as the row view's tag so recycled rows skip
	 * findViewById.
	 */
	class AppItem {
		ImageView AppImg;
		TextView AppText_time;
		TextView AppText_title;
	}
	private TextView mText_yiyuan ,mText_zhensuo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_zhongyi);
		mList = new ArrayList<JSONObject>();
		findView();
		// Starts the list request; rows arrive asynchronously in the handler's onSuccess, after
		// onCreate has returned.
		first_tuijian("1");
		// Registration here is undone in onDestroy by exitFirstActivity.
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
	}

	private TasckActivity tasckActivity;

	private void findView() {
		mListView = (My_ListView) findViewById(R.id.chazhao_list);
		mText_yiyuan = (TextView) findViewById(R.id.chazhao_yiyuan);
		mText_zhensuo = (TextView) findViewById(R.id.chazhao_zhensuo);
	
		String wholeStr = "按医院查找";
		// StringFormatUtil gets the whole label, the substring to colour and R.color.tab_dibu;
		// getResult supplies the text shown.
		StringFormatUtil spanStr = new StringFormatUtil(Activity_ChaZhao_ZhongYi.this, wholeStr, "医院",
				R.color.tab_dibu).fillColor();
		mText_yiyuan.setText(spanStr.getResult());
		
	
		wholeStr = "按诊所查找";
		spanStr = new StringFormatUtil(Activity_ChaZhao_ZhongYi.this, wholeStr, "诊所",
				R.color.tab_dibu).fillColor();
		mText_zhensuo.setText(spanStr.getResult());
		
		mEditText_key = (EditText) findViewById(R.id.wx_key);
		// Sends a search from the keyboard's search action, without using the button.
		mEditText_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returns true only for IME_ACTION_SEARCH, which consumes that event; any other
				// action returns false so the default handling still runs.
				if(actionId==EditorInfo.IME_ACTION_SEARCH ){
					if (!mEditText_key.getText().toString().equals("")) {
						// Quotes are stripped after the emptiness check. An input of only quotes,
						// e.g. "''", becomes empty, so nothing starts and no toast is shown.
						String str = mEditText_key.getText().toString().replace("'", "");
						if (str != null && !str.equals("")) {
							// peekDecorView can return null before the window's decor exists;
							// hiding the keyboard is then skipped.
							View mv = Activity_ChaZhao_ZhongYi.this.getWindow().peekDecorView();  
							if (mv != null) {  
								InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
								inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);  
							}  
							mIntent = new Intent(
									Activity_ChaZhao_ZhongYi.this,
									SearchActivity.class);
							mIntent.putExtra("key", str);
							startActivity(mIntent);
						}
					} else {
						MyTools.showToast(Activity_ChaZhao_ZhongYi.this,
								"请输入搜索内容");
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Click handler shared by several views. It hides the soft keyboard for every click, then
	 * dispatches on the view id.
	 */
	public void doclick(View view) {
		// 隐藏软键盘 
		View mv = Activity_ChaZhao_ZhongYi.this.getWindow().peekDecorView();  
		if (mv != null) {  
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
			inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);  
		} 
		switch (view.getId()) {
		//按医院查找
		case R.id.chazhao_yisheng:
			mIntent = new Intent(this, ActivityFuFeiZixun.class);
			mIntent.putExtra("title", "医院查找");
			mIntent.putExtra("flag", "search");
			startActivity(mIntent);
			break;

		case R.id.chazhao_zhongyi_back:
			finish();
			break;
		// Same search as the keyboard path; the keyboard was already hidden at the top of this
		// method.
		case R.id.chaozhao_search:
			if (!mEditText_key.getText().toString().equals("")) {
				String str = mEditText_key.getText().toString().replace("'", "");
				if (str != null && !str.equals("")) {

					mIntent = new Intent(this, SearchActivity.class);
					mIntent.putExtra("key", str);
					startActivity(mIntent);
				}
			} else {
				MyTools.showToast(this, "请输入搜索内容");
			}
			break;

		// Case order does not affect matching in a Java switch, so chazhao_zhensuo_r is still
		// reached even though it comes after default.
		default:
			break;
		case R.id.chazhao_zhensuo_r:
			//诊所查找
			mIntent = new Intent(this, ActivityZhenSuoSelect.class);
			mIntent.putExtra("flag", "search");
			startActivity(mIntent);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 1 opens Activity_My_BingLi; every other result is
		// ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				mIntent = new Intent(Activity_ChaZhao_ZhongYi.this,
						Activity_My_BingLi.class);
				startActivity(mIntent);
				break;
			}
		}
	}

	/**
	 * Requests URL_zhuanfang_list, showing the dialog from returnDialog; both onSuccess and
	 * onFailure call closeDialog.
	 */
	public void first_tuijian(String page) {
		String url = AllStaticMessage.URL_zhuanfang_list;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status is compared as the string "true"; any other value leaves the list
					// unchanged.
					if (response.getString("Status").equals("true")) {
						JSONArray array = response.getJSONArray("Results");

						// Entries are appended, not replaced, so a second call adds its rows after
						// the existing ones.
						for (int i = 0; i < array.length(); i++) {
							mList.add(array.getJSONObject(i));
						}
						// The first success creates the adapter around mList; later calls only
						// notify, because the adapter already sees the same list.
						if (mAdapter == null) {
							mAdapter = new MyListAdapter(mList);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the catch, so the dialog also closes when parsing throws.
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

	}

	private class MyListAdapter extends BaseAdapter {

		/**
		 * The constructor replaces this empty list with the activity's mList.
		 */
		List<JSONObject> mList = new ArrayList<JSONObject>();
		DisplayImageOptions options;

		public MyListAdapter(List<JSONObject> mList) {
			super();
			this.mList = mList;
			options = MyTools.createOptions(R.drawable.load_1);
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

		/**
		 * One field is reused by every getView call, so it describes only the row currently being
		 * bound.
		 */
		AppItem appItem;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(Activity_ChaZhao_ZhongYi.this);
				View v = inflater.inflate(R.layout.item_zhuanfang_list, null);
				appItem = new AppItem();
				appItem.AppImg = (ImageView) v.findViewById(R.id.item_zhuanfang_img);
				appItem.AppText_title = (TextView) v.findViewById(R.id.item_zhuanfang_title);
				appItem.AppText_time = (TextView) v.findViewById(R.id.item_zhuanfang_time);

				v.setTag(appItem);
				convertView = v;
			} else {
				appItem = (AppItem) convertView.getTag();
			}

			try {
				// The image URL is URL_GBase followed by the entry's Img value; for example, Img
				// "a.png" loads URL_GBase + "a.png".
				String ImgUrl = AllStaticMessage.URL_GBase
						+ mList.get(position).getString("Img").toString();
				ImageLoader.getInstance().displayImage(ImgUrl,appItem.AppImg,options);//加载图片

				appItem.AppText_title.setText(mList.get(position)
						.getString("NTitle").toString());
				appItem.AppText_time.setText(mList.get(position)
						.getString("CreateTime").toString());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			convertView.setBackgroundResource(R.drawable.onclick_bg);
			// The listener is set again on every bind, so a recycled row opens the entry for the
			// position it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						mIntent = new Intent(Activity_ChaZhao_ZhongYi.this,
								WebViewActivity.class);
						mIntent.putExtra(
								"title",
								mList.get(position).getString("NTitle")
										.toString());
						// The detail page is URL_zhuanfang_detail followed by the entry's Id,
						// passed as "web" along with NTitle as "title".
						String url = AllStaticMessage.URL_zhuanfang_detail
								+ mList.get(position).getString("Id")
										.toString();
						mIntent.putExtra("web", url);
						mIntent.putExtra("flag", "");
						startActivity(mIntent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
		
	}

	@Override
	public void onResume() {
	     super.onResume(); 
	     // Umeng session tracking: the onResume call here is paired with MobclickAgent.onPause
	     // below.
	     MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
	       super.onPause();       
	       MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tasckActivity != null) {
			tasckActivity.exitFirstActivity(this);
			// Clearing the field keeps exitFirstActivity from running twice for this activity.
			tasckActivity = null;
		}
	}
}
