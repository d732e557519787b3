/*
 * Shows a grid of doctors for paid consultation inside a pull-to-refresh scroll view, loading them
 * page by page as JSON. getData picks the URL from getdataFlag and fills in pageNo and the current
 * province, department or search text. Its handler appends each page to mList_doctor, which
 * HospitalAdapter holds by reference. Picking a province or department, or running a search,
 * clears the list and resets pageNo to 1 before fetching again; a pull-up only moves pageNo
 * forward under the same flag. Province names arrive asynchronously into proname, and the province
 * picker opens only once they are there.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_GridView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description: 搜索 咨询医生界面
 */
public class Pay_ConsultActivity extends BaseActivity {

	TextView mText_title;
	private ImageView mImage_line;
	private TextView mText_diqu;
	private TextView mText_keshi;

	private My_GridView mGridView;
	private HospitalAdapter mAdapter;

	// 下拉刷新
	PullToRefreshScrollView mRefreshScrollView;
	LinearLayout mLayout_select;// 头部下拉框

	// 格式化时间
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");

	/**
	 * Rows from every loaded page, in arrival order; the adapter shares this same list object, so
	 * clearing it and calling notifyDataSetChanged empties the grid.
	 */
	private List<JSONObject> mList_doctor;
	// 省份
	private String[] proname;

	/**
	 * 1-based page number sent as Page; set back to 1 for each new query and raised by one on
	 * pull-up.
	 */
	private int pageNo = 1;
	/**
	 * Selects the URL branch in getData: 0 unfiltered, 1 province, 2 disease search, 3 department;
	 * pulls reuse it so paging stays within the current filter.
	 */
	private int getdataFlag = 0; // 当前获取数据的类型
	/**
	 * Position of the chosen province plus one, e.g. picking the third entry (which = 2) gives
	 * "3"; empty until a province is picked.
	 */
	private String cityId = "";
	private String keshiId = "";
	private String type = "0";
	/**
	 * 科室
	 */
	private String[] name;

	// 收集activity
	private TasckActivity tasckActivity;

	// 搜索
	private View dialogView;
	private ImageView dialogBtn;
	private EditText dialogText;
	private Dialog editDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_consult_activity);
		showDialog(this, "");
		// The list must exist before the first request's handler appends to it, and name must be
		// loaded before the department dialog can open.
		mList_doctor = new ArrayList<JSONObject>();
		name = getResources().getStringArray(R.array.keshi);
		getProvinces();
		findView();
		// First load is page 1 with flag 0, i.e. no province filter.
		getData("" + 1, 0);

		// Registered here and unregistered in onDestroy.
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
	}

	/**
	 * Last chosen index in the province and department dialogs, -1 for none; passed back so the
	 * dialog reopens with that entry checked.
	 */
	private int CheckedId1 = -1;
	private int CheckedId2 = -1;

	private void findView() {
		mImage_line = (ImageView) findViewById(R.id.fufei_line);
		mText_diqu = (TextView) findViewById(R.id.txt_diqu);
		mText_keshi = (TextView) findViewById(R.id.txt_keshi);
		mText_title = (TextView) findViewById(R.id.fifei_title);

		mLayout_select = (LinearLayout) findViewById(R.id.rel_fufei_zixun_select);
		mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.fufei_scroll);
		// Pull-down drops the adapter as well as the rows, so the next successful response builds
		// a new adapter and sets it on the grid.
		mRefreshScrollView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				if (mList_doctor != null) {
					mList_doctor.clear();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mAdapter = null;
				}
				pageNo = 1;
				getData("" + pageNo, getdataFlag);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Results of the next page are appended to the rows already shown.
				pageNo++;
				getData("" + pageNo, getdataFlag);
			}
		});
		mRefreshScrollView.setPullLoadEnabled(true);
		mRefreshScrollView.setScrollLoadEnabled(true);

		ScrollView mScrollView = mRefreshScrollView.getRefreshableView();
		// 不显示右侧滚动条
		mScrollView.setVerticalScrollBarEnabled(false);

		// The grid is inflated on its own and added as the scroll view's only content, since a
		// ScrollView holds a single child.
		View view = LayoutInflater.from(this).inflate(R.layout.refresh_mygridview, null);
		mGridView = (My_GridView) view.findViewById(R.id.hospital_gridview);

		mScrollView.addView(view);
		mScrollView.smoothScrollTo(0, 20);
	}

	/**
	 * Dispatches clicks by view id for the back, province, department, header and search views.
	 */
	public void doclick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.fufei_back:
			finish();
			break;
		// 地区切换
		case R.id.rel_diqu:
			// Without provinces, a new request is sent if the network is up; it completes
			// asynchronously, so on this tap proname is usually still null and the picker appears
			// on a later tap.
			if ((proname == null) || (proname.length == 0)) {
				if (MyTools.checkNetWorkStatus(Pay_ConsultActivity.this)) {
					getProvinces();
				} else {
					Toast.makeText(this, "请检查网络", 500).show();
				}
			}
			if (proname != null) {
				AlertDialog.Builder probuilder = new AlertDialog.Builder(Pay_ConsultActivity.this);
				probuilder.setSingleChoiceItems(proname, CheckedId1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CheckedId1 = which;
						// A negative index means no list entry was picked, so nothing is reloaded.
						if (CheckedId1 > -1) {
							mText_diqu.setText(proname[CheckedId1]);
							int num = CheckedId1 + 1;
							cityId = String.valueOf(num);
							// Flag 1 makes later pulls page through this province.
							getdataFlag = 1;
							if (mList_doctor != null) {
								mList_doctor.clear();
							}
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
							pageNo = 1;
							getData("" + pageNo, getdataFlag);
						}
						dialog.dismiss();
					}
				});
				AlertDialog proDialog = probuilder.create();
				proDialog.show();
			}
			break;
		// 科室切换
		case R.id.rel_keshi:
			AlertDialog.Builder builder = new AlertDialog.Builder(Pay_ConsultActivity.this);
			builder.setSingleChoiceItems(name, CheckedId2, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CheckedId2 = which;
					if (CheckedId2 > -1) {
						mText_keshi.setText(name[CheckedId2]);
						int num = CheckedId2 + 1;
						keshiId = String.valueOf(num);
						// Flag 3 still sends cityId, so a department filter applies within the
						// last chosen province, or with an empty ProID if none was chosen.
						getdataFlag = 3;
						if (mList_doctor != null) {
							mList_doctor.clear();
						}
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
						pageNo = 1;
						getData("" + pageNo, getdataFlag);
					}
					dialog.dismiss();
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			break;
		case R.id.rel_fufei_zixun_select:
			// Collapses the header dropdown and its divider line.
			mLayout_select.setVisibility(View.GONE);
			mImage_line.setVisibility(View.GONE);
			break;
		// 点击右上角搜索
		case R.id.consult_search:
			// 搜索 对话框
			if (editDialog == null) {
				createDialog();
			}
			editDialog.show();
			dialogText.requestFocus();

			break;
		}
	}

	/**
	 * 搜索栏对话框
	 */
	private void createDialog() {
		editDialog = new Dialog(this, R.style.MyDialog);
		dialogView = getLayoutInflater().inflate(R.layout.popup_edit, null);
		dialogText = (EditText) dialogView.findViewById(R.id.popup_edit);
		dialogBtn = (ImageView) dialogView.findViewById(R.id.popup_btn);
		editDialog.setContentView(dialogView);
		dialogBtn.setOnClickListener(new EditSearchClickListener());
		dialogText.setOnEditorActionListener(new EditOnEditorActionListener());
		// 获取对话框所在的窗体
		Window dialogWindow = editDialog.getWindow();
		// Zero decor padding together with full display width and top gravity makes the search bar
		// span the top edge of the screen.
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		// 获得窗体的属性
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);
		lp.width = getWindowManager().getDefaultDisplay().getWidth(); // 设置宽度
		dialogWindow.setAttributes(lp);
	}

	class EditOnEditorActionListener implements OnEditorActionListener {
		// 软键盘搜索
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard's search action is handled and consumed; other actions return
			// false so default handling proceeds.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {
				if (!dialogText.getText().toString().equals("")) {
					// Apostrophes are stripped only for this emptiness test, e.g. input "'"
					// becomes "" and is ignored; getData reads the field's raw text.
					String str = dialogText.getText().toString().replace("'", "");
					if (str == null || str.equals("")) {
						return true;
					}

					// 自动关闭软键盘
					View mv = getWindow().peekDecorView();
					if (mv != null) {
						InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);
					}

					if (mList_doctor != null) {
						mList_doctor.clear();
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					pageNo = 1;
					// Flag 2 is set so that later pulls keep paging through the search results.
					getdataFlag = 2;
					editDialog.dismiss();
					getData("" + 1, 2);
				} else {
					MyTools.showToast(Pay_ConsultActivity.this, "请输入搜索内容");
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Runs the same search steps as the keyboard action, triggered by the dialog's button.
	 */
	class EditSearchClickListener implements OnClickListener {
		// 搜索
		@Override
		public void onClick(View v) {

			if (!dialogText.getText().toString().equals("")) {
				String str = dialogText.getText().toString().replace("'", "");
				if (str == null || str.equals("")) {
					return;
				}

				// 自动关闭软键盘
				View mv = getWindow().peekDecorView();
				if (mv != null) {
					InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputmanger.hideSoftInputFromWindow(mv.getWindowToken(), 0);
				}

				if (mList_doctor != null) {
					mList_doctor.clear();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				pageNo = 1;
				getdataFlag = 2;
				editDialog.dismiss();
				getData("" + 1, 2);
			} else {
				MyTools.showToast(Pay_ConsultActivity.this, "请输入搜索内容");
			}

		}

	}

	/**
	 * Builds the request URL by appending query parameters to a base constant, e.g. flag 3 with
	 * cityId "5", keshiId "2" and page "1" gives the department base plus
	 * "&ProID=5&KeShiID=2&Page=1".
	 */
	public void getData(String pageNo, int num) {
		String urlt = null;
		switch (num) {
		case 1:
			urlt = AllStaticMessage.URL_Pay_Consult + "&ProID=" + cityId + "&Page=" + pageNo;
			break;
		case 2:
			// Reads the search field directly, so this branch relies on createDialog having run;
			// only the search listeners set flag 2.
			String disease = dialogText.getText().toString();
			// 搜索内容作为查询参数需编码
			try {
				// Encodes the text as UTF-8 form data so spaces and non-ASCII text survive in the
				// query; if encoding throws, the raw text is used.
				disease = URLEncoder.encode(disease, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			urlt = AllStaticMessage.URL_Pay_Consult_Disease + "&ProID=" + cityId + "&Disease=" + disease + "&Page=" + pageNo;
			break;
		case 3:
			urlt = AllStaticMessage.URL_Pay_Consult_Keshi + "&ProID=" + cityId + "&KeShiID=" + keshiId + "&Page=" + pageNo;
			break;
		default:
			urlt = AllStaticMessage.URL_Pay_Consult + "&ProID=&Page=" + pageNo;
			break;
		}
		HttpUtil.get(urlt, this, returnDialog(), new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				closeDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status is compared as the string "true" here, unlike getProvinces, which
					// reads it as a boolean.
					boolean b = response.getString("Status").equals("true");
					if (b) {
						// Rows are appended rather than replaced, so pages accumulate until a
						// reset clears the list.
						JSONArray array = response.getJSONArray("Results");
						for (int i = 0; i < array.length(); i++) {
							mList_doctor.add(array.getJSONObject(i));
						}
						if (mAdapter == null) {
							mAdapter = new HospitalAdapter(mList_doctor);
							mGridView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// On a false status, Results carries a message that is shown as a toast.
						Toast.makeText(Pay_ConsultActivity.this, response.getString("Results").toString(), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				closeDialog();
				// 更新“刷新时间”标签
				setLastUpdateTime();
				mRefreshScrollView.onPullDownRefreshComplete();
				mRefreshScrollView.onPullUpRefreshComplete();
			}
		});
	}

	/**
	 * Binds each doctor row to the grid; the list it holds is the activity's own list object.
	 */
	public class HospitalAdapter extends BaseAdapter {
		List<JSONObject> mList_doctor;
		ItemLayout appItem;
		DisplayImageOptions options;

		public HospitalAdapter(List<JSONObject> mList_doctor) {
			this.mList_doctor = mList_doctor;
			options = MyTools.createOptions(R.drawable.icon);
		}

		public int getCount() {
			return mList_doctor.size();
		}

		/**
		 * Items are not looked up through these methods; clicks use position and the row's tag
		 * instead.
		 */
		public Object getItem(int i) {
			return null;
		}

		public long getItemId(int i) {
			return 0;
		}

		public View getView(final int position, View view, ViewGroup viewgroup) {

			// Reuses recycled rows by keeping their child views in an ItemLayout stored as the
			// tag.
			View v = view;
			if (v == null) {
				v = LayoutInflater.from(Pay_ConsultActivity.this).inflate(R.layout.chalist, null);
				appItem = new ItemLayout();
				appItem.mText_name = (TextView) v.findViewById(R.id.item_myguanzhu_name);
				appItem.mText_zhiwei = (TextView) v.findViewById(R.id.item_myguanzhu_zhiwei);
				appItem.mText_yiyuan = (TextView) v.findViewById(R.id.item_myguanzhu_yiyuan);
				appItem.mText_shanchang = (TextView) v.findViewById(R.id.item_myguanzhu_shanchang);
				appItem.mImg_touxiang = (ImageView) v.findViewById(R.id.item_myguanzhu_touxiang);
				v.setTag(appItem);
			} else {
				appItem = (ItemLayout) v.getTag();
			}

			// A missing key stops binding at that field, so a recycled row keeps its earlier
			// values in the fields after it.
			try {
				JSONObject row = mList_doctor.get(position);
				String ImgUrl = row.getString("Img").toString();
				ImageLoader.getInstance().displayImage(ImgUrl, appItem.mImg_touxiang, options);

				appItem.mText_name.setText(row.getString("Dname").toString());
				appItem.mText_zhiwei.setText(row.getString("NickName").toString());
				if (TextUtils.isEmpty(row.getString("Hname"))) {
					appItem.mText_yiyuan.setText(row.getString("Hname"));
				} else {
					appItem.mText_yiyuan.setText(row.getString("Hname"));
				}
				String shanchang = row.getString("illness").toString();
				shanchang = MyTools.replace(shanchang);
				appItem.mText_shanchang.setText(shanchang);
				// The Id is kept in the holder so the click listener can read it from the view's
				// tag.
				appItem.id = row.getInt("Id");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A new listener is set on each bind, capturing this position; the id comes from the
			// tag, and name and DoctorId come from the list at that position.
			v.setOnClickListener(new OnClickListener() {

				public void onClick(View view) {
					ItemLayout item = (ItemLayout) view.getTag();
					Intent mIntent = new Intent(Pay_ConsultActivity.this, ChaxiangqingActivity.class);
					// Sends the numeric Id as a decimal string under "id".
					mIntent.putExtra("id", String.format("%d", item.id));
					try {
						mIntent.putExtra("Name", mList_doctor.get(position).getString("Dname").toString());
						mIntent.putExtra("DoctorId", mList_doctor.get(position).getString("DoctorId").toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					startActivity(mIntent);
				}
			});
			return v;
		}
	}

	/**
	 * View holder stored as a row's tag so recycled rows skip findViewById; id holds the bound
	 * doctor's Id.
	 */
	class ItemLayout {
		TextView mText_name;
		TextView mText_zhiwei;
		TextView mText_yiyuan;
		TextView mText_shanchang;
		TextView mText_chuzheng;
		ImageView mImg_touxiang;
		ImageView mImg_renzheng;
		Button mBtn_phone;
		Button mBtn_tuwen;
		int id;
	}

	// 获取省份
	public void getProvinces() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(AllStaticMessage.URL_Pay_Proname, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					boolean b = response.getBoolean("Status");
					if (b) {
						JSONArray Results = response.getJSONArray("Results");
						proname = new String[Results.length()];
						for (int i = 0; i < Results.length(); i++) {
							proname[i] = Results.getJSONObject(i).getString("ProName");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Labels the refresh header with the current time in the "yy-MM-dd HH:mm" pattern.
	 */
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mRefreshScrollView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time gives an empty label.
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	// 重写返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first collapses the header dropdown if it is showing, otherwise closes the screen;
		// it returns true either way, so the default back handling never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mLayout_select.getVisibility() == View.VISIBLE) {
				mLayout_select.setVisibility(View.GONE);
				mImage_line.setVisibility(View.GONE);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 友盟统计
	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; it is paired with the call in onPause.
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
		// Unregisters from TasckActivity and clears the field so the removal happens once.
		if (tasckActivity != null) {
			tasckActivity.exitFirstActivity(this);
			tasckActivity = null;
		}
	}
}
