/*
 * Shows a recommended-regimen list loaded from the server and sends taps to four category screens,
 * a self-test screen, a keyword search and per-item detail screens. onCreate shows a loading
 * dialog and wires the views, then getdata appends the server's Results to mList, which
 * MyListAdapter renders. Tapping a row stores its Id and Type in yueduId and yueduType, sends a
 * read request through yuedu, and opens a detail screen with request code 5. When that screen
 * returns RESULT_OK, yuduliang refetches the count and patches the matching row in place. Category
 * buttons need AllStaticMessage.loginFlag; without it, login opens for a result and
 * onActivityResult then opens the chosen screen.
 */
package com.almelix.oldpractioner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almelix.patient.R;
import com.almelix.patient.ZhongyishiwenActivity;
import com.almelix.tools.MyTools;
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

/**
 * 食疗养生
 * 
 */
public class Activity_ShiLiaoYangshen extends Activity {
	private My_ListView mListView;
	/**
	 * Two header layouts whose sizes MyTools sets from the screen's pixel width and height.
	 */
	private RelativeLayout mLayout_1, mLayout_2;
    private EditText mEditText_key;
    private Intent mIntent;
    /**
     * Rows from the server, shared by reference: getdata appends, the adapter reads the same list,
     * and yuduliang edits readcount inside it.
     */
    private List<JSONObject> mList;
	/**
	 * Loading dialog created in onCreate; the callbacks of all three requests dismiss it when it
	 * is non-null.
	 */
	private Dialog dialog;
	/**
	 * Time of the last back press, used for the double-press exit; it starts at 0, so the first
	 * press always shows the toast.
	 */
	private long mExitTime;
	private MyListAdapter mAdapter;
	/**
	 * Id and Type of the most recently tapped row, kept so yuduliang can use them after the detail
	 * screen returns.
	 */
	private String yueduId , yueduType ;


	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yangshen);
		
		// The dialog is shown before the request starts so it covers the first load; getdata
		// dismisses it on success or failure.
		dialog = MyTools.createLoadingDialog(this, "");
		dialog.show();
		// mList must exist before getdata runs, because the success callback appends to it.
		mList = new ArrayList<JSONObject>();
		findView();
		getdata();

	}

	private void findView() {
		mListView = (My_ListView) findViewById(R.id.yangzhen_list);
		mLayout_1 = (RelativeLayout) findViewById(R.id.sl_liner_1);
		mLayout_2 = (RelativeLayout) findViewById(R.id.sl_liner_2);

		// The raw display size in pixels is passed to MyTools, which sizes both header layouts
		// from it.
		WindowManager manager = getWindowManager();
		int height = manager.getDefaultDisplay().getHeight();
		int width = manager.getDefaultDisplay().getWidth();
		MyTools.set_ShiLiao_LayoutHight(mLayout_1, width, height, this);
		MyTools.set_ShiLiao_LayoutHight(mLayout_2, width, height, this);
        mEditText_key =(EditText)findViewById(R.id.yangshen_key);

        mEditText_key.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed; other actions return
                // false and get default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
                    if (!mEditText_key.getText().toString().equals("")) {
                        // Single quotes are stripped, so a query of only quotes such as "''"
                        // becomes empty: no screen opens and no toast shows, because the outer
                        // check saw non-empty text.
                        String key = mEditText_key.getText().toString().replace("'", "");
                        if(key != null && ! key.equals("")) {
                            mIntent = new Intent(Activity_ShiLiaoYangshen.this, YangshenSelectActivity.class);
                        mIntent.putExtra("key", key);
                    	startActivity(mIntent);
                    	}
                    } else {
                        MyTools.showToast(Activity_ShiLiaoYangshen.this, "请输入搜索内容");
                    }
                    return true;
                }
                return false;
            }
			});
        


	}

	/**
	 * Request codes 1 to 4 and 6 match the cases in onActivityResult, so after a successful login
	 * the screen the user asked for opens.
	 */
	public void doclick(View view) {
		switch (view.getId()) {
		case R.id.img_shiliao:
			if (AllStaticMessage.loginFlag) {
				mIntent = new Intent(this, ShiLiaoActivity.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(mIntent, 1);
			}
			break;
		case R.id.img_yaoshan:
			if (AllStaticMessage.loginFlag) {
				mIntent = new Intent(this, YaoShanActivity.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(mIntent, 2);
			}
			break;
		case R.id.img_zhenjiu:
			if (AllStaticMessage.loginFlag) {
				mIntent = new Intent(this, ZhenjiuActivity.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(mIntent, 3);
			}
			break;
		case R.id.img_xuedianzhongyi:
			if (AllStaticMessage.loginFlag) {
				mIntent = new Intent(this, XueZhongYiActivity.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(mIntent, 4);
			}
			break;
		// Request code 6 is used here because code 5 belongs to the detail screens opened from the
		// list rows.
		case R.id.you:// 中医自测
			if (AllStaticMessage.loginFlag) {
				mIntent = new Intent(this, ZhongyishiwenActivity.class);
				startActivity(mIntent);
			} else {
				mIntent = new Intent(this, LoginActivity.class);
				startActivityForResult(mIntent, 6);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK acts, so a cancelled login opens nothing and the read count stays
		// unrefreshed.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				mIntent = new Intent(this, ShiLiaoActivity.class);
				startActivity(mIntent);
				break;
			case 2:
				mIntent = new Intent(this, YaoShanActivity.class);
				startActivity(mIntent);
				break;
			case 3:
				mIntent = new Intent(this, ZhenjiuActivity.class);
				startActivity(mIntent);
				break;
			case 4:
				mIntent = new Intent(this, XueZhongYiActivity.class);
				startActivity(mIntent);
				break;
			case 6:
				mIntent = new Intent(this, ZhongyishiwenActivity.class);
				startActivity(mIntent);
				break;
			// Code 5 comes from a detail screen opened in getView; the tapped row's read count is
			// refreshed from the server.
			case 5:
				yuduliang();
			}
		}

	}

	/**
	 * Each call appends Results to mList without clearing it. The adapter is created on the first
	 * success with mList itself, and later calls only notify it.
	 */
	public void getdata() {
		String url = AllStaticMessage.URL_yangshen_tuijian;
		HttpUtil.get(url, this, dialog, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (dialog != null)
					dialog.dismiss();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				super.onSuccess(arg0, arg1, arg2);
				try {
					// Status is compared as the string "true". Any other value leaves the list
					// unchanged. A JSONException is printed, and the dialog is still dismissed
					// because dismissal comes after the catch.
					if (arg2.getString("Status").equals("true")) {
						JSONArray jsonArray = arg2.getJSONArray("Results");
						for (int i = 0; i < jsonArray.length(); i++) {
							mList.add(jsonArray.getJSONObject(i));
						}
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

				
			if (dialog != null)
					dialog.dismiss();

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

    /**
     * Holds the list reference it is given, so changes to mList appear after notifyDataSetChanged.
     */
    private class MyListAdapter extends BaseAdapter {
        List<JSONObject> mListdata = new ArrayList<JSONObject>();
        DisplayImageOptions options;
        /**
         * One holder field is reassigned on every getView call; it refers only to the row being
         * bound at that moment.
         */
        AppItem appItem;

        public MyListAdapter(List<JSONObject> mList) {
            mListdata = mList;
            // Display options with load_1 as the image placeholder.
            options = MyTools.createOptions(R.drawable.load_1);
        }

        @Override
        public int getCount() {
            return mListdata.size();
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
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final View v;
            // A new view gets its AppItem attached as a tag; recycled views reuse the tagged
            // holder, so findViewById runs once per view.
            if (convertView == null) {
                v = LayoutInflater.from(Activity_ShiLiaoYangshen.this).inflate(
                        R.layout.item_shiliao_list, null);
                appItem = new AppItem();
                appItem.mText_title = (TextView) v
                        .findViewById(R.id.item_shiliao_cai_name);
                appItem.mText_neirong = (TextView) v
                        .findViewById(R.id.item_shiliao_neiron);
                appItem.shiliaoyuedu = (TextView) v
                        .findViewById(R.id.item_shiliao_yuedu);
                appItem.mImg = (ImageView) v.findViewById(R.id.item_shiliao_icon);
                v.setTag(appItem);
                convertView = v;
            } else {
                appItem = (AppItem) convertView.getTag();
            }
            // A missing key stops binding at that field, and later fields keep whatever text the
            // recycled view last held.
            try {
                appItem.mText_title.setText(mListdata.get(position)
                        .getString("title").toString());
                String neirong = MyTools.replace(mListdata.get(position).getString("yongfa").toString()) ;
                appItem.mText_neirong.setText(neirong);
                appItem.shiliaoyuedu.setText(mListdata.get(position)
                        .getString("readcount").toString());
                // The img value is a relative path, prefixed with URL_GBase to build the full
                // image address.
                String imgUrl = AllStaticMessage.URL_GBase
                        + mListdata.get(position).getString("img").toString();
                ImageLoader.getInstance().displayImage(imgUrl, appItem.mImg,
                        options);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            convertView.setBackgroundResource(R.drawable.onclick_bg);
            // The listener is set again on every bind and captures the final position, so a
            // recycled view opens the row it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                    	// The read request is sent before the detail screen opens, and the Id and
                    	// Type are kept for the refresh on return.
                    	yueduType = mListdata.get(position).getString("Type").toString();
                    	yueduId = mListdata.get(position).getString("Id").toString();
                    	yuedu(yueduId , yueduType);
                        // Type "1" opens ShiLiaoDetailActivity, "2" YaoshanDetailActivity and "3"
                        // ZhenjiuDetailActivity; any other value opens XuezhongyiDetailActivity.
                        if (mListdata.get(position).getString("Type").toString()
                                .equals("1")) {
                            mIntent = new Intent(Activity_ShiLiaoYangshen.this,
                                    ShiLiaoDetailActivity.class);
                        } else if (mListdata.get(position).getString("Type")
                                .toString().equals("2")) {
                            mIntent = new Intent(Activity_ShiLiaoYangshen.this,
                                    YaoshanDetailActivity.class);
                        } else if (mListdata.get(position).getString("Type")
                                .toString().equals("3")) {
                            mIntent = new Intent(Activity_ShiLiaoYangshen.this,
                                    ZhenjiuDetailActivity.class);
                        } else {
                            mIntent = new Intent(Activity_ShiLiaoYangshen.this,
                                    XuezhongyiDetailActivity.class);
                        }
                        mIntent.putExtra("id", mListdata.get(position)
                                .getString("Id").toString());
                        // Request code 5 makes onActivityResult call yuduliang when the detail
                        // screen returns RESULT_OK.
                        startActivityForResult(mIntent, 5);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Row view holder stored as the row view's tag.
     */
    class AppItem {
        ImageView mImg;
        TextView mText_title, mText_neirong, shiliaoyuedu;
    }

	@Override
	public void onResume() {
		super.onResume();
		// Umeng analytics session tracking; onResume and onPause must stay paired.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A press more than 2000 ms after the previous one shows the toast and records the
			// time. A second press within 2000 ms finishes the screen, notifies analytics and ends
			// the process. For example, presses at 0 and 1500 ms exit, while presses at 0 and 2500
			// ms show the toast twice.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				MyTools.showToast(this, getString(R.string.exit));
				mExitTime = System.currentTimeMillis();
			} else {
				this.finish();
				MobclickAgent.onKillProcess(this);
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Fetches the current read count for yueduId and yueduType, then writes it into the matching row.
	 */
	public void yuduliang() {
		String url = AllStaticMessage.URL_yangshengyueduliang + yueduId + "&type="
				+ yueduType;
		// No dialog is passed to HttpUtil, though the callbacks still dismiss the dialog field if
		// it exists.
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (dialog != null)
					dialog.dismiss();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				super.onSuccess(arg0, arg1, arg2);
				if (dialog != null)
					dialog.dismiss();
				try {
					if (arg2.getString("Status").equals("true")) {
						JSONObject jsonObject = arg2.getJSONObject("Results");

						// The count is written back as a decimal string, for example 42 becomes
						// "42", the text form that getView reads for readcount.
						int num = jsonObject.getInt("ReadCount");

						for (int i = 0; i < mList.size(); i++) {
							JSONObject jsonObject2 = mList.get(i);
							// This compares the stored Id object with an Integer parsed from
							// yueduId. It matches only when the server sent Id as a JSON number,
							// so Id 17 matches "17", but a string "17" matches no row.
							if (jsonObject2.get("Id").equals(
									Integer.parseInt(yueduId))) {
								jsonObject2.put("readcount",
										String.format("%d", num));
								// Only the first row with that Id is updated.
								break;
							}
						}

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

	/**
	 * Sends the read request for one item; the response body is ignored, and the callbacks only
	 * dismiss the dialog.
	 */
	public void yuedu(String id, String type) {
		String url = AllStaticMessage.URL_yangshengyuedujiayi + id + "&type="
				+ type;
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (dialog != null)
					dialog.dismiss();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, JSONObject arg2) {
				super.onSuccess(arg0, arg1, arg2);
				if (dialog != null)
					dialog.dismiss();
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
}
