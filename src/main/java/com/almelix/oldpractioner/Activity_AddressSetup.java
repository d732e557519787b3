/*
 * Lets the user enter or edit a contact address: a name, a phone number, a detailed address and a
 * city chosen from a two-level province and city picker. Tapping the city row fills the province
 * list, either from a server download or from the cached copy in three_data_1. Each province row
 * posts message 1 to the handler with its index, and the handler fills the city list from that
 * province's "Citys" array. Message 2 closes the picker and stores the chosen city's id and name.
 * The OK button validates the fields and then sends the address with a GET request; the activity
 * returns the entered values with RESULT_OK. State is shared through the static fields of
 * AllStaticMessage: the add_address mode, ProvinceId and add_list_id.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.adapter.SmallClassAdapter;
import com.almelix.bean.AddressListBean;
import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_AddressSetup extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Replaced in addAddress by a new Intent that carries the result extras back to the caller.
	 */
	Intent intent;
	private Button btn_ok;
	private ImageView login_back; // 返回登陆
	private TasckActivity tasckActivity;

	private EditText et_add_address_people, et_add_address_phone_number,
			et_add_address_detailed;// 联系人姓名 联系方式 详细地址
	private LinearLayout ll_add_address_city;// 选择城市
	private TextView et_add_address_province;// 省 市

	private ListView mListView_big1;// 大类
	private ListView mListView_small1;// 小类

	private BigClassAdapter mBigAdapter;
	private SmallClassAdapter mSmallAdapter;

	/**
	 * mListdata is the province list the big adapter currently shows, and three_data_1 is a copy
	 * of the last downloaded province list, used to refill the picker without a new request.
	 */
	private List<JSONObject> mListdata;// 大类类型的列表数据
	private List<JSONObject> mListdata_two;// 小类城市的列表数据
	private List<JSONObject> three_data_1;
	private ImageView mImage_line1;

	LinearLayout mLayout_select1;

	private String url;// 选取城市的url
	private TextView tv_delete;
	/**
	 * Sent as cityid until a city row is picked, which happens through handler message 2.
	 */
	private String cityId10 = "3";
	AddressListBean bean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr_setup);
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(Activity_AddressSetup.this);
		initData();
	}

	/**
	 * 初始化设置数据
	 */
	private void initData() {
		intent = new Intent();
		// Incoming extras prefill the three text fields, and a missing extra gives null. The
		// result extras in addAddress use the different keys "add", "pho" and "peo".
		String addre = getIntent().getStringExtra("address");
		String pho = getIntent().getStringExtra("phone");
		String peo = getIntent().getStringExtra("people");

		getIntent().getStringExtra("add_address");
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		et_add_address_people = (EditText) findViewById(R.id.et_add_address_people);// 联系人姓名
		et_add_address_phone_number = (EditText) findViewById(R.id.et_add_address_phone_number);// 联系人电话
		et_add_address_detailed = (EditText) findViewById(R.id.et_add_address_detailed);// 详细地址
		login_back = (ImageView) findViewById(R.id.login_back);// 返回键
		login_back.setOnClickListener(this);
		ll_add_address_city = (LinearLayout) findViewById(R.id.ll_add_address_city);// 选择城市
		ll_add_address_city.setOnClickListener(this);
		et_add_address_province = (TextView) findViewById(R.id.et_add_address_province);// 省 市

		// 大类的列表
		mListdata = new ArrayList<JSONObject>();
		// 小类的列表
		mListdata_two = new ArrayList<JSONObject>();
		three_data_1 = new ArrayList<JSONObject>();
		mImage_line1 = (ImageView) findViewById(R.id.iv_list_line);
		// 省 市的布局
		mLayout_select1 = (LinearLayout) findViewById(R.id.ll_add_address_classify_list);
		mListView_big1 = (ListView) findViewById(R.id.list_big);
		mListView_small1 = (ListView) findViewById(R.id.list_small);

		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(this);

		et_add_address_detailed.setText(addre);
		et_add_address_people.setText(peo);
		et_add_address_phone_number.setText(pho);
		
		// Mode "1" shows the delete button and mode "2" hides it; any other value leaves the
		// visibility set by the layout.
		if (AllStaticMessage.add_address.equals("1")) {
			tv_delete.setVisibility(View.VISIBLE);
		} else if (AllStaticMessage.add_address.equals("2")) {
			tv_delete.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_back:
			finish();
			break;
		case R.id.tv_delete:
			// The uid string is parsed to an int, so a non-numeric uid throws
			// NumberFormatException here.
			int ud = Integer.valueOf(AllStaticMessage.mUser.getUid());
			int add_list_id = AllStaticMessage.add_list_id;// 默认地址id
			deleteAddress(ud, AllStaticMessage.add_list_id);
			break;
		case R.id.ll_add_address_city:
			// The big adapter holds mListdata by reference, so clearing the list also empties the
			// old adapter. It is notified before it is dropped, and the null adapter lets
			// getProvinces build a new one.
			if (mListdata != null) {
				mListdata.clear();
			}
			if (mBigAdapter != null) {
				mBigAdapter.notifyDataSetChanged();

				mBigAdapter = null;
			}
			// A download happens only while the label is still the placeholder or equals the
			// located city. For example, once message 2 has set the label to a picked CityName,
			// the next tap copies three_data_1 instead of calling the server.
			if (et_add_address_province.getText().toString().equals("选择城市")
					|| AllStaticMessage.locCity.equals(et_add_address_province
							.getText().toString())) {
				getProvinces("Provinces");
			} else {
				for (int i = 0; i < three_data_1.size(); i++) {
					mListdata.add(three_data_1.get(i));
				}
				mBigAdapter = new BigClassAdapter(mListdata, handler, "diqu");
				mListView_big1.setAdapter(mBigAdapter);
				mBigAdapter.initDate(mListdata);
				// Row 0 is preselected, and message 1 with obj 0 loads the first province's
				// cities, so the city list is filled as soon as the picker opens.
				mBigAdapter.getIsSelected().put(0, true);
				mBigAdapter.notifyDataSetChanged();
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = 0;
				// The guard is needed because the handler calls mListdata.get(0), which would
				// throw on an empty list.
				if(mListdata.size()>0)
				{
					handler.sendMessage(msg);
				}
			}
			// On the download path the picker is shown before the response arrives, and the lists
			// fill in once it does.
			mLayout_select1.setVisibility(View.VISIBLE);
			mListView_small1.setVisibility(View.VISIBLE);

			break;
		case R.id.btn_ok:
			String people = et_add_address_people.getText().toString();
			String phone = et_add_address_phone_number.getText().toString();
			String detailed = et_add_address_detailed.getText().toString();
			String city = et_add_address_province.getText().toString();
			// Checks run in a fixed order: city, detailed address, contact, phone presence, and
			// finally the phone format through MyTools.isMobileNO. Only the first failure is
			// shown.
			if ("选择城市".equals(city)) {
				Toast.makeText(this, "请选择城市", 500).show();
			} else if ("".equals(detailed) || detailed == null) {
				Toast.makeText(this, "请输入详细地址", 500).show();
			} else if ("".equals(people) || people == null) {
				Toast.makeText(this, "请输入联系人", 500).show();
			} else if ("".equals(phone) || phone == null) {
				Toast.makeText(this, "请输入手机号", 500).show();
			} else {
				if (!MyTools.isMobileNO(phone)) {
					Toast.makeText(this, "请输入正确的手机号", 500).show();
				} else {
					addAddress();
				}
			}

			break;
		case R.id.ll_select_address:
			Intent mIntent = new Intent(Activity_AddressSetup.this,
					Activity_AddressSetup.class);
			startActivity(mIntent);
			break;
		}
	}

	/**
	 * 对URL参数值进行编码
	 */
	private static String encode(String value) {
		// The text is encoded in UTF-8, for example a space becomes "+". If the charset is
		// rejected, the raw value is returned.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private void addAddress() {

		String peoples = et_add_address_people.getText().toString();
		String phonenum = et_add_address_phone_number.getText().toString();
		String detailed = et_add_address_detailed.getText().toString();
		// Only the free-text fields are URL-encoded. uid, ProvinceId and cityId10 are appended as
		// they are; an edit ("1") also names the address being edited.
		String url = AllStaticMessage.URL_add_address + ("1".equals(AllStaticMessage.add_address) ? "&Id=" + AllStaticMessage.add_list_id : "") + "&uid="
				+ AllStaticMessage.mUser.getUid() + "&provinceId="
				+ AllStaticMessage.ProvinceId + "&cityid=" + cityId10
				+ "&address=" + encode(detailed) + "&contact=" + encode(peoples)
				+ "&phone=" + encode(phonenum);
		// No progress dialog is passed here, unlike getProvinces.
		HttpUtil.get(url, Activity_AddressSetup.this, null,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.d("123", url.toString() + "url.toString()");
						if (response != null) {
							try {
								String status = response.getString("Status");
								Log.d("123", status.toString()
										+ "status.toString()");
								// Status is compared as the string "true". The parsed
								// AddressListBean is a local that hides the field of the same name
								// and is only logged.
								if (status.equals("true")) {
									String add = response.getJSONObject(
											"Results").toString();
									Log.d("123", add.toString() + "add.toString()");
									Gson gson = new Gson();
									AddressListBean bean = gson.fromJson(add.toString(),
											new TypeToken<AddressListBean>() {
											}.getType());
									Log.d("123", bean.toString() + "bean.toString()");
									intent = new Intent();
									intent.putExtra("add", et_add_address_detailed
											.getText().toString());
									intent.putExtra("pho",
											et_add_address_phone_number
													.getText().toString());
									intent.putExtra("peo",
											et_add_address_people.getText()
													.toString());
									setResult(RESULT_OK, intent);
									finish();
								} else {
									Toast.makeText(
											Activity_AddressSetup.this,
											response.getString("Results"), 500)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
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

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(Activity_AddressSetup.this,
								"对不起,请稍后重试", 500).show();
					}
				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This removes the registration made in onCreate, and nulling the field stops a second
		// exit for the same activity.
		if (tasckActivity != null) {
			tasckActivity.exitFirstActivity(Activity_AddressSetup.this);
			tasckActivity = null;
		}
	}

	/**
	 * 设置小类的列表，处理城市的选择
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: // 加载城市数据

				try {
					// The city list and its adapter are reset, so the block below always builds a
					// fresh SmallClassAdapter over the refreshed list.
					if (mListdata_two != null) {
						mListdata_two.clear();

					}

					if (mSmallAdapter != null) {
						mSmallAdapter.notifyDataSetChanged();
						mSmallAdapter = null;
					}
					// msg.obj is the province row index, parsed from its string form. That
					// province's "Citys" array becomes the contents of the city list, and the
					// province id sent is that row's, whether tapped or shown first.
					AllStaticMessage.ProvinceId = Integer.parseInt(msg.obj.toString()) + 1;
					// For example, obj 2 sets ProvinceId to 3 and copies each entry of
					// mListdata.get(2)'s "Citys" array.
					JSONArray mArray = mListdata.get(
							Integer.parseInt(msg.obj.toString()))
							.getJSONArray("Citys");
					Log.d("123", msg.obj.toString()
							+ "msg.obj.toString()~~~~~~~~~~~~~~~~~~~~~");
					for (int i = 0; i < mArray.length(); i++) {
						mListdata_two.add(mArray.getJSONObject(i));
					}
					if (mSmallAdapter == null) {
						mSmallAdapter = new SmallClassAdapter(
								Activity_AddressSetup.this, mListdata_two,
								handler, "yiyuan");
						mListView_small1.setAdapter(mSmallAdapter);
						mImage_line1.setVisibility(View.VISIBLE);
					}

				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 2:
				// The picker and its divider are hidden before the chosen city is read.
				mLayout_select1.setVisibility(View.GONE);
				mImage_line1.setVisibility(View.GONE);
				mListView_small1.setVisibility(View.GONE);

				try {
					// msg.obj is a row index into mListdata_two. Its CityId becomes the cityid
					// sent by addAddress, and its CityName replaces the label, which switches
					// later taps to the cached province list.
					cityId10 = mListdata_two
							.get(Integer.parseInt(msg.obj.toString()))
							.getString("CityId").toString();
					et_add_address_province
							.setText(mListdata_two
									.get(Integer.parseInt(msg.obj.toString()))
									.getString("CityName").toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;

			}
		}

	};

	/**
	 * 获取省份 城市列表
	 */
	public void getProvinces(final String flag) {
		// The shared url field is set here, while addAddress and deleteAddress build their own
		// local urls.
		url = AllStaticMessage.URL_provice_city;

		// The dialog from returnDialog is closed by closeDialog on both the success and the
		// failure path.
		HttpUtil.get(url, Activity_AddressSetup.this, returnDialog(),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							// Only the "Provinces" flag is handled, and any other flag just closes
							// the dialog.
							if (flag.equals("Provinces")) {
								JSONArray mArray = response
										.getJSONArray("Provinces");

								// Appends to mListdata, which onClick cleared just before the
								// request.
								for (int i = 0; i < mArray.length(); i++) {
									mListdata.add(mArray.getJSONObject(i));
								}
								if (mBigAdapter == null) {
									// three_data_1 is refilled from the fresh download so that
									// later taps can rebuild the picker without a request.
									if (three_data_1 != null) {
										three_data_1.clear();
									}
									for (int i = 0; i < mListdata.size(); i++) {
										three_data_1.add(mListdata.get(i));
									}
									mBigAdapter = new BigClassAdapter(
											mListdata, handler, "diqu");
									mListView_big1.setAdapter(mBigAdapter);
									mBigAdapter.initDate(mListdata);
									mBigAdapter.getIsSelected().put(0, true);
									mBigAdapter.notifyDataSetChanged();
									Message msg = handler.obtainMessage();
									msg.what = 1;
									msg.obj = 0;
									if(mListdata.size()>0)
									{
										handler.sendMessage(msg);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This runs even when parsing threw, so the dialog never stays open after
						// a response.
						closeDialog();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						super.onFailure(statusCode, headers, responseString,
								throwable);
						Toast.makeText(Activity_AddressSetup.this,
								"对不起,请稍后重试", 500).show();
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

	/**
	 * 删除地址
	 */
	private void deleteAddress(int uid, int id) {
		// uid and Id are appended without encoding, and both are ints.
		String url = AllStaticMessage.URL_delete_address_List + "&uid=" + uid
				+ "&Id=" + id;
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					try {
						String status = response.getString("Status");
						// Only a "true" status acts, and any other status gives no feedback.
						// finish() runs before the toast, which still shows because it uses the
						// activity as context.
						if (status.equals("true")) {
							Log.d("123", response.getJSONObject("Results")
									.toString());

							setResult(RESULT_OK);
							finish();
							Toast.makeText(Activity_AddressSetup.this, "删除成功！",
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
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

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(Activity_AddressSetup.this, "对不起,请稍后重试", 500)
						.show();
			}
		});
	}

	/**
	 * 大类列表项的布局
	 */
	class bigitemLayout {
		/**
		 * Row view holder for the province list, stored as the row view's tag.
		 */
		TextView mTextView;
	}

	/**
	 * 大类的 事件
	 */
	class itemBigclick implements View.OnClickListener {
		View mBigitemLayout;
		int position;
		List<JSONObject> mList = new ArrayList<JSONObject>();
		Handler handler;
		String flag;

		public itemBigclick(View mView, int postion, List<JSONObject> mListThree,
				Handler hand, String flag) {
			this.mBigitemLayout = mView;
			this.position = postion;
			this.mList = mListThree;
			this.handler = hand;
			this.flag = flag;
		}

		@Override
		public void onClick(View v) {
			Message msg = handler.obtainMessage();
			// Only the "diqu" flag is handled. ProvinceId is set here and set again in the handler
			// from the same index.
			if (flag.equals("diqu")) {
				mBigAdapter.initDate(mList);
				mBigAdapter.getIsSelected().put(position, true);
				mBigAdapter.notifyDataSetChanged();
				msg.what = 1;
				msg.obj = position;
				AllStaticMessage.ProvinceId = position + 1;
				Log.d("123", AllStaticMessage.ProvinceId + "zzzzzzzzzzzzzzz");
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 大类的适配器
	 */
	public class BigClassAdapter extends BaseAdapter {
		List<JSONObject> mList = new ArrayList<JSONObject>();
		Handler handler;
		private HashMap<Integer, Boolean> isSelected;

		bigitemLayout appItem;
		String flag;

		public BigClassAdapter(List<JSONObject> list, Handler handler,
				String flag) {
			super();
			// The list is held by reference, not copied, so changes to mListdata show up in this
			// adapter.
			mList = list;
			this.handler = handler;
			isSelected = new HashMap<Integer, Boolean>();
			this.flag = flag;
		}

		/**
		 * Sets a false flag for every index of the given list, which unselects all rows. Callers
		 * then mark one row true.
		 */
		public void initDate(List<JSONObject> mArray) {
			for (int i = 0; i < mArray.size(); i++) {
				getIsSelected().put(i, false);
			}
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			// New rows are inflated with their holder stored as the tag, and recycled rows reuse
			// the holder from that tag.
			if (convertView == null) {
				v = LayoutInflater.from(Activity_AddressSetup.this).inflate(
						R.layout.item_kemu, null);
				appItem = new bigitemLayout();
				appItem.mTextView = (TextView) v.findViewById(R.id.item_kemu_text);
				v.setTag(appItem);
				convertView = v;
			} else {

				appItem = (bigitemLayout) convertView.getTag();
			}
			try {
				// The text comes from the "Province" key. The selected row gets the click_bg
				// background and the tab_dibu text colour, and all other rows get white with
				// text_color.
				if (flag.equals("diqu")) {
					appItem.mTextView.setText(mList.get(position)
							.getString("Province").toString());
					if (getIsSelected().get(position)) {
						convertView
								.setBackgroundResource(R.drawable.click_bg);
						appItem.mTextView.setTextColor(Activity_AddressSetup.this
								.getResources().getColor(R.color.tab_dibu));
					} else {
						convertView.setBackgroundResource(R.color.white);
						appItem.mTextView.setTextColor(Activity_AddressSetup.this
								.getResources().getColor(R.color.text_color));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A new listener is attached on each bind, because a recycled view can now stand for a
			// different position.
			convertView.setOnClickListener(new itemBigclick(convertView,
					position, mList, handler, flag));
			return convertView;
		}

		public HashMap<Integer, Boolean> getIsSelected() {
			return isSelected;
		}

		public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
			this.isSelected = isSelected;
		}

	}

}
