/*
 * Shows one doctor's profile screen, loaded from the server using the "id" extra of the launching
 * intent, and lets the user follow the doctor or start one of four paid services. getDetail fills
 * mDetail and the header views, calls setFlag to enable or grey out the service rows, and then
 * calls zixunjieshao; the other requests build their URLs from mDetail.getDoctorID(), so they rely
 * on that load having succeeded. Four tabs are switched by setView, and each tab reloads its own
 * list into a shared backing list and adapter. When a logged-out user taps an action, a login
 * screen is opened for a result; onActivityResult sets one of the pending flags one to five, and
 * getDetail consumes that flag after reloading.
 */
package com.almelix.oldpractioner;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.adapter.DongTaiAdapter;
import com.almelix.adapter.JiuYiAdapter;
import com.almelix.adapter.PingJiaAdapter;
import com.almelix.bean.DoctorDetail;
import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.GsonUtils;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_ListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseActivity for showDialog, closeDialog and returnDialog, which every request here
 * uses to show and hide a progress dialog.
 */
public class ActivityYiShengDetail extends BaseActivity {
	/**
	 * The four service rows; setFlag swaps their backgrounds, and doclick only acts on a row whose
	 * matching flag is true.
	 */
	private RelativeLayout mLayout_tuwen, mLayout_tel, mLayout_doctor,
			mLayout_menzhen;
	private ImageView mImage_tuwen, mImage_tel, mImage_doctor, mImage_menzhen,
			mImageView_mengban;
	/**
	 * Reused for every navigation from this screen, including the ones started from inside network
	 * callbacks.
	 */
	private Intent mIntent;
	/**
	 * Image loader display options for the avatar, built in onCreate with the app icon as the
	 * placeholder.
	 */
	DisplayImageOptions options;
	/**
	 * Inflated from a separate layout and added to the pull-to-refresh scroll view; it shows the
	 * sharing list.
	 */
	private My_ListView mListView;
	/**
	 * Panels for tabs 1 to 3; setView hides all of them and shows at most one.
	 */
	private LinearLayout mLayout_2, mLayout_3, mLayout_4, mLinearLayout;
	/**
	 * mScrollView is the tab 0 panel; mScrollView1 is the refreshable view inside the
	 * pull-to-refresh container.
	 */
	private ScrollView mScrollView, mScrollView1;
    private PullToRefreshScrollView mPullToRefreshScrollView_fenxiang;
	private Button mBtn_zixun, mBtn_dongtai, mBtn_zixunjieshao, mBtn_pingjia,
			mBtn_guanzhu,b_jiuyifenxiang_Button;
	private TextView mText_title, mText_name, mText_zhiwei, mText_keshi,
			mText_yiyuan, mText_jiezhen, mText_haoping, mText_fensi,
			mText_tuwen_price, mText_phone_price, mText_siren_price,
			mText_menzhen_price, mText_tuweu_num, mText_menzhen_num,
			mText_tuweu_score, mText_tel_num, mText_menzhen_score,
			mText_tel_score, mText_siren_num, mText_zixunjieshao_time,
			mText_zixunjieshao_techang, mText_zixunjieshao_jianjie;
	private ImageView mImage_touxiang, mImage_renzeng;
	private GridView mGridView,mGridView_pingjia,mGridView_fenxiang;
	private DongTaiAdapter mDongTaiAdapter;
	private PingJiaAdapter mPingJiaAdapter;
	private JiuYiAdapter mAdapter;
	/**
	 * Backing lists handed to the adapters. The adapters keep these same lists, so callers clear a
	 * list and set its adapter to null to force a fresh adapter on the next response.
	 */
	private List<JSONObject> mListDongtai;
	private List<JSONObject> mListPingjia;
	private List<JSONObject> mListfenxiang;
	/**
	 * Pattern used only for the pull-to-refresh "last updated" label.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");//设置时间格式
	/**
	 * An empty placeholder until getDetail parses the server result and replaces it.
	 */
	private DoctorDetail mDetail;
	private String Id;
	/**
	 * pageNo is the 1-based page of the sharing list; pull-down resets it to 1 and pull-up adds
	 * one.
	 */
	private int pingjiaLoaded = 0,pageNo;
	/**
	 * Pending actions after login: one follow, two phone, three private doctor, fore image-text,
	 * five clinic. Each is set in onActivityResult and cleared in getDetail just before its action
	 * runs.
	 */
	private boolean one = false, two = false, three = false, fore = false,
			five = false;
	
	/**
	 * Edit dialog built by createDialog; first_fenxiang passes it as the request dialog, and it is
	 * null until createDialog has run.
	 */
	private EditText dialogText;
	private ImageView dialogBtn;
	private Dialog editDialog;
	private PopupWindow popupWindow;
	private TextView tv_popup_pinlun;
	private TextView tv_popup_feixiang;
	private RelativeLayout rel_fenxiang,rel_pinlun;
	/**
	 * Follower count kept locally so that guanzhu can update the label without reloading the
	 * profile.
	 */
	private int fensi_num = 0;
	/**
	 * Service availability set by setFlag from the server states; doclick shows a "not open" toast
	 * when a flag is false.
	 */
	private boolean tuwen_falg = false, tel_flag = false, doctor_flag = false,
			men_flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yisheng_detail);
		// Image options must exist before getDetail's callback displays the avatar.
		options = MyTools.createOptions(R.drawable.icon);
		mListDongtai = new ArrayList<JSONObject>();
		mListPingjia = new ArrayList<JSONObject>();
		mListfenxiang = new ArrayList<JSONObject>();
		
		// A placeholder so that getDoctorID() calls have an object to work on before the first
		// load completes.
		mDetail = new DoctorDetail();
		findView();
		// The launching intent must carry a string extra "id"; getDetail appends it to the detail
		// URL.
		Id = getIntent().getStringExtra("id").toString();
		// Runs after findView because the response callback writes straight into the views found
		// there.
		getDetail();
	}

	private void findView() {

		mLayout_tuwen = (RelativeLayout) findViewById(R.id.detail_tuwen);
		mLayout_tel = (RelativeLayout) findViewById(R.id.phone_zixun);
		mLayout_doctor = (RelativeLayout) findViewById(R.id.private_doctor);
		mLayout_menzhen = (RelativeLayout) findViewById(R.id.detail_wenzhen);

		mImage_tuwen = (ImageView) findViewById(R.id.yisheng_img_tuwen);
		mImage_tel = (ImageView) findViewById(R.id.yisheng_img_tel);
		mImage_doctor = (ImageView) findViewById(R.id.yisheng_img_doctor);
		mImage_menzhen = (ImageView) findViewById(R.id.yisheng_img_menzhen);
		mImageView_mengban = (ImageView) findViewById(R.id.doctor_detail_mengban);

		mGridView = (GridView) findViewById(R.id.yisheng_detail_dongtai);
		mGridView_pingjia = (GridView) findViewById(R.id.yisheng_detail_pingjia);
		mPullToRefreshScrollView_fenxiang = (PullToRefreshScrollView) findViewById(R.id.yisheng_detail_fenxiang);
		// Pull-down restarts the sharing list from page 1; pull-up fetches the next page and
		// appends it.
		mPullToRefreshScrollView_fenxiang.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pageNo = 1;
				// Clearing the list and dropping the adapter makes first_fenxiang build a new
				// adapter for page 1 instead of appending to stale rows.
				if (mListfenxiang != null) {
					mListfenxiang.clear();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mAdapter = null;
				}
				first_fenxiang(String.valueOf(pageNo));
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Example: after pages 1 and 2 are loaded, pageNo is 2, so this pull requests page
				// "3".
				pageNo += 1;
				first_fenxiang(String.valueOf(pageNo));
			}
		});
		// Enables loading by pull-up and also when the scroll reaches the end.
		mPullToRefreshScrollView_fenxiang.setPullLoadEnabled(true);
		mPullToRefreshScrollView_fenxiang.setScrollLoadEnabled(true);
		mScrollView1 = mPullToRefreshScrollView_fenxiang.getRefreshableView();
		// 加载listview
		View jiuyiView = LayoutInflater.from(this).inflate(R.layout.jiuyi, null);
		mListView = (My_ListView) jiuyiView.findViewById(R.id.jiuyi_list);

		mBtn_zixun = (Button) findViewById(R.id.text_zixun);
		mBtn_dongtai = (Button) findViewById(R.id.text_dongtai);
		mBtn_zixunjieshao = (Button) findViewById(R.id.text_zixunjieshao);
		mBtn_pingjia = (Button) findViewById(R.id.text_pingjia);
		b_jiuyifenxiang_Button = (Button) findViewById(R.id.b_jiuyifenxiang_Button);
		mScrollView = (ScrollView) findViewById(R.id.one);
		mLayout_2 = (LinearLayout) findViewById(R.id.two);
		mLayout_3 = (LinearLayout) findViewById(R.id.three);
		mLayout_4 = (LinearLayout) findViewById(R.id.fore);

		mText_title = (TextView) findViewById(R.id.yisheng_detail_title);
		mText_name = (TextView) findViewById(R.id.yisheng_detail_name);
		mText_zhiwei = (TextView) findViewById(R.id.yisheng_detail_zhiwei);
		mText_keshi = (TextView) findViewById(R.id.yisheng_detail_keshi);
		mText_yiyuan = (TextView) findViewById(R.id.yisheng_detail_yiyuan);
		mText_jiezhen = (TextView) findViewById(R.id.yisheng_detail_jiezhen);
		mText_haoping = (TextView) findViewById(R.id.yisheng_detail_haoping);
		mText_fensi = (TextView) findViewById(R.id.yisheng_detail_fensi);

		mBtn_guanzhu = (Button) findViewById(R.id.yisheng_btn_guanzhu);

		mImage_touxiang = (ImageView) findViewById(R.id.yisheng_detail_img);
		mImage_renzeng = (ImageView) findViewById(R.id.yisheng_detail_renzheng);

		mText_tuwen_price = (TextView) findViewById(R.id.yiheng_tuwen_price);
		mText_phone_price = (TextView) findViewById(R.id.yiheng_phone_price);
		mText_siren_price = (TextView) findViewById(R.id.yiheng_siren_price);
		mText_menzhen_price = (TextView) findViewById(R.id.yiheng_menzhen_price);

		mText_tuweu_num = (TextView) findViewById(R.id.tuwen_goumai_renshu);
		mText_tuweu_score = (TextView) findViewById(R.id.tuwen_goumai_pingjia);
		mText_tel_num = (TextView) findViewById(R.id.tel_goumai_renshu);
		mText_tel_score = (TextView) findViewById(R.id.tel_goumai_pingjia);
		mText_siren_num = (TextView) findViewById(R.id.siren_goumai_renshu);
		mText_menzhen_score = (TextView) findViewById(R.id.menzhen_goumai_pingjia);
		mText_menzhen_num = (TextView) findViewById(R.id.menzhen_goumai_renshu);

		mText_zixunjieshao_time = (TextView) findViewById(R.id.zixunjieshao_time);
		mText_zixunjieshao_techang = (TextView) findViewById(R.id.zixunjieshao_techang);
		mText_zixunjieshao_jianjie = (TextView) findViewById(R.id.zixunjieshao_jianjie);
		mLinearLayout = (LinearLayout) findViewById(R.id.ll_yishengdetail_xiangqing);
		// 将listview加载到scrollview中
		mScrollView1.addView(jiuyiView);
		mScrollView1.smoothScrollTo(0, 20); 

		// The review tab shows reviews at once (mode 1, request type "3") and then opens a popup
		// under the button to switch between reviews and shares.
		mBtn_pingjia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(ActivityYiShengDetail.this, "");
				if (mListPingjia != null) {
					mListPingjia.clear();
				}
				if (mPingJiaAdapter != null) {
					mPingJiaAdapter.notifyDataSetChanged();
					mPingJiaAdapter = null;
				}
				AllStaticMessage.fenxiangpinglin = 1;
				setView(3);
				getDongtai("3");
				
				showWindow(v);
				
			}
		});
	}

	/**
	 * Routes clicks by view id. Each service row first checks its availability flag, then login;
	 * when logged out it opens LoginActivity with request code 1 (follow), 2 (phone), 3 (private
	 * doctor), 4 (image-text) or 5 (clinic), and onActivityResult uses that code to resume the
	 * action.
	 */
	public void doclick(View view) {
		switch (view.getId()) {
		case R.id.yisheng_detail_back:
			finish();
			break;
		case R.id.yisheng_btn_guanzhu:
				if (!AllStaticMessage.loginFlag) {
					mIntent = new Intent(this, LoginActivity.class);
					startActivityForResult(mIntent, 1);
				} else {
					showDialog(this, "");
					guanzhu();
				}
			break;
		case R.id.text_zixunjieshao:
			// The intro texts are blanked so that old text is not shown while zixunjieshao reloads
			// them.
			showDialog(this, "");
			mText_zixunjieshao_time.setText("");
			mText_zixunjieshao_techang.setText("");
			setView(2);
			zixunjieshao();
			break;
		case R.id.text_zixun:
			setView(0);
			break;
		case R.id.text_dongtai:
			showDialog(this, "");
			// Dynamics are appended by getDongtai, so the list is emptied first and the adapter
			// dropped to be rebuilt.
			if (mListDongtai != null) {
				mListDongtai.clear();
			}
			if (mDongTaiAdapter != null) {
				mDongTaiAdapter.notifyDataSetChanged();
				mDongTaiAdapter = null;
			}
			setView(1);
			getDongtai("1");
			break;
		case R.id.detail_tuwen:
			if (!tuwen_falg) {
				Toast.makeText(this, "抱歉,暂未开通", 500).show();
			} else {
				if (!AllStaticMessage.loginFlag) {
					mIntent = new Intent(this, LoginActivity.class);
					startActivityForResult(mIntent, 4);
				} else {
					mIntent = new Intent(this, FreeZixunActivity.class);
					// "money" is the displayed price text, so it carries the "￥" prefix added in
					// getDetail, or "免费" when the doctor's services are free.
					mIntent.putExtra("type", "fufei");
					mIntent.putExtra("doctorId", mDetail.getDoctorID());
					mIntent.putExtra("keshiId", mDetail.getDKeShiId());
					mIntent.putExtra("money", mText_tuwen_price.getText()
							.toString());
					startActivity(mIntent);
				}
			}

			break;
		case R.id.phone_zixun:
			if (!tel_flag) {
				Toast.makeText(this, "抱歉,暂未开通", 500).show();
			} else {
				if (!AllStaticMessage.loginFlag) {
					mIntent = new Intent(this, LoginActivity.class);
					startActivityForResult(mIntent, 2);
				} else {
					mIntent = new Intent(this, PhoneZixunActivity.class);
					mIntent.putExtra("id", mDetail.getDoctorID());
					mIntent.putExtra("price", mText_phone_price.getText()
							.toString());
					startActivity(mIntent);
				}
			}

			break;
		case R.id.private_doctor:
			if (!doctor_flag) {
				Toast.makeText(this, "抱歉,暂未开通", 500).show();
			} else {
				if (!AllStaticMessage.loginFlag) {
					mIntent = new Intent(this, LoginActivity.class);
					startActivityForResult(mIntent, 3);
				} else {
					// Closes any open dialog, then 200 ms later, on a Handler of the current
					// thread, reopens one and starts the purchase request.
					closeDialog();
				new Handler().postDelayed(new Runnable() {
					public void run() {
				showDialog(ActivityYiShengDetail.this, "");
				BuyDoctor();
					}
				}, 200);
				}
			}

			break;
		case R.id.detail_wenzhen:
			if (!men_flag) {
				Toast.makeText(this, "抱歉,暂未开通", 500).show();
			} else {
				if (!AllStaticMessage.loginFlag) {
					mIntent = new Intent(this, LoginActivity.class);
					startActivityForResult(mIntent, 5);
				} else {
					mIntent = new Intent(this, ActivityTimeSelect.class);
					mIntent.putExtra("doctorId", mDetail.getDoctorID());
					mIntent.putExtra("price", mText_menzhen_price.getText()
							.toString());
					// Passes the string "false" under "flag"; the login-resume path in getDetail
					// sends the same extras.
					mIntent.putExtra("flag", "false");
					startActivity(mIntent);
				}
			}

			break;
		default:
			break;
		}
	}
	
	/**
	 * Inflates a fresh popup on every call and wires its two options; both options reuse
	 * setView(3) and differ only in fenxiangpinglin and which loader runs.
	 */
	private void showWindow(View parent) {

		View view = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup, null);
		
		tv_popup_pinlun = (TextView)view. findViewById(R.id.tv_popup_pinlun);
		tv_popup_feixiang = (TextView)view.findViewById(R.id.tv_popup_feixiang);
		rel_fenxiang = (RelativeLayout) view.findViewById(R.id.rel_fenxiang);
        rel_pinlun = (RelativeLayout) view.findViewById(R.id.rel_pinlun);
        
		 popupWindow = new PopupWindow();

		popupWindow.setContentView(view);
		// 设置弹出窗体的宽和高
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);

		// 设置弹出窗体可获得焦点
		popupWindow.setFocusable(true);
		//设置弹出窗体外可点击
		popupWindow.setOutsideTouchable(true);
		// Outside touches dismiss a PopupWindow only when it has a background on older platform
		// versions; the color drawable set next replaces this empty bitmap one.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int mColor = 0xB0000000;
		ColorDrawable cd = new ColorDrawable(mColor);
		popupWindow.setBackgroundDrawable(cd);
		
		// 显示弹窗口的位置
		popupWindow.showAsDropDown(parent);
		// Reviews option: highlights itself, hides the share button, sets mode 1 and reloads
		// reviews from empty.
		tv_popup_pinlun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rel_pinlun.setBackgroundResource(R.drawable.head4);
				rel_fenxiang.setBackgroundResource(R.drawable.head5);
				tv_popup_pinlun.setTextColor(0xff0000ff);
				tv_popup_feixiang.setTextColor(0xffffffff);			
			showDialog(ActivityYiShengDetail.this, "");
			if (mListPingjia != null) {
				mListPingjia.clear();
			}
			if (mPingJiaAdapter != null) {
				mPingJiaAdapter.notifyDataSetChanged();
				mPingJiaAdapter = null;
			}
			b_jiuyifenxiang_Button.setVisibility(View.GONE);
			AllStaticMessage.fenxiangpinglin = 1;
			setView(3);
			getDongtai("3");
			}
		});
		// Shares option: highlights itself, shows the share button, sets mode 2 and reloads the
		// sharing list from page 1.
		tv_popup_feixiang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				rel_pinlun.setBackgroundResource(R.drawable.head5);
				rel_fenxiang.setBackgroundResource(R.drawable.head4);
				b_jiuyifenxiang_Button.setVisibility(View.VISIBLE);
				tv_popup_feixiang.setTextColor(0xff0000ff);
				tv_popup_pinlun.setTextColor(0xffffffff);
				showDialog(ActivityYiShengDetail.this, "");
				if (mListPingjia != null) {
					mListfenxiang.clear();
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
					mAdapter = null;
				}
				AllStaticMessage.fenxiangpinglin = 2;
				setView(3);
				// Resetting pageNo keeps later pull-up loads in step with this fresh first page.
				pageNo = 1;
				first_fenxiang(String.valueOf(pageNo));
			}
		});
		
	}

	/**
	 * Builds a dialog pinned to the top of the window, with its padding removed and its width set
	 * to the display width, so it spans the screen edge to edge.
	 */
	private void createDialog() {
		editDialog = new Dialog(this, R.style.MyDialog);
		View dialogView = getLayoutInflater().inflate(R.layout.popup_edit, null);
		dialogText = (EditText) dialogView.findViewById(R.id.popup_edit);
		dialogBtn = (ImageView) dialogView.findViewById(R.id.popup_btn);
		
		editDialog.setContentView(dialogView);// 自定布局应用。
		Window dialogWindow = editDialog.getWindow();
		dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);
		lp.width = getWindowManager().getDefaultDisplay().getWidth(); // 设置宽度
		dialogWindow.setAttributes(lp);
	}
	
	// 从登录页面返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful login counts; a cancelled login leaves every pending flag false and
		// nothing reloads.
		if (resultCode == RESULT_OK) {
			showDialog(this, "");

			switch (requestCode) {
			case 1:
				one = true;
				break;
			case 2:
				two = true;
				break;
			case 3:
				three = true;
				break;
			case 4:
				fore = true;
				break;
			case 5:
				five = true;
				break;
			default:
				break;
			}
			
			// The details are reloaded so that user-specific fields such as the follow state
			// reflect the new login before the pending action runs.
			getDetail();
			
		}
	}

	@SuppressLint("NewApi")
	public void getDetail() {
		String url;
		if (AllStaticMessage.mUser==null) {
			url = AllStaticMessage.URL_doctor_detail + "&id=" + Id;
		} else {
			url = AllStaticMessage.URL_doctor_detail + AllStaticMessage.mUser.getUid() + "&id=" + Id;
		}
		showDialog(this, "");
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					closeDialog();
					// Status is compared as the string "true"; the first element of Results is
					// parsed with Gson into DoctorDetail.
					if (response.getString("Status").equals("true")) {
						mDetail = GsonUtils.getModelfromJson(response
								.getJSONArray("Results").getJSONObject(0)
								.toString(), DoctorDetail.class);

						mText_title.setText(mDetail.getName().toString());
						mText_name.setText(mDetail.getName().toString());
						mText_zhiwei.setText(mDetail.getNickName().toString());
						mText_keshi.setText(mDetail.getKname().toString());
						// Falls back to the clinic name when the hospital name is empty.
						if (TextUtils.isEmpty(mDetail.getHname().toString())) {
							mText_yiyuan.setText(mDetail.getMenZname());
						}else {
							mText_yiyuan
							.setText(mDetail.getHname().toString());
						}
						if (mDetail.getZongshu().toString().equals("")) {
							mText_jiezhen.setText("0");
						} else {
							mText_jiezhen.setText(mDetail.getZongshu()
									.toString());
						}
						// The rating is a fraction shown as a whole percent. Example: "0.95" shows
						// as "95%"; an empty value or "0" shows "0".
						if (!mDetail.getPingfen().toString().equals("")
								&& !(Double.parseDouble(mDetail.getPingfen()) == 0)) {
							NumberFormat nf = NumberFormat
									.getPercentInstance();
							nf.setMinimumFractionDigits(0);
							mText_haoping.setText(nf.format(Double
									.parseDouble(mDetail.getPingfen())));
						} else {
							mText_haoping.setText("0");
						}
						if (mDetail.getFensi().toString().equals("")) {
							mText_fensi.setText("0");
						} else {
							mText_fensi.setText(mDetail.getFensi().toString());
						}
						
						//判断粉丝的个数
						if (mDetail.getFensi().toString() == null) {
							fensi_num = 0;
						} else if (mDetail.getFensi().toString().equals("")) {
							fensi_num = 0;
						} else {
							fensi_num = Integer.parseInt(mDetail.getFensi()
									.toString());
						}

						// 收费状态
						if (mDetail.getPristate().toString().equals("")
								|| mDetail.getPristate().toString().equals("0")) {
							mText_tuwen_price.setText("￥"
									+ mDetail.getImgcharge().toString());// 图文咨询
							mText_phone_price.setText("￥"
									+ mDetail.getTelcharge().toString());// 电话咨询
							setFlag(mDetail.getImgState().toString(), mDetail
									.getTelState().toString(), mDetail
									.getPriDocState().toString(), mDetail
									.getMenZhenState().toString());
						} else {
							mText_tuwen_price.setText("免费");// 图文咨询
							mText_phone_price.setText("免费");// 电话咨询
							setFlag("1", "1", "1",
									mDetail.getMenZhenState().toString());
						}
						// /问诊价格
						mText_menzhen_price.setText("￥"
								+ mDetail.getMencharge().toString());
						// /私人医生
						mText_siren_price.setText("￥"
								+ mDetail.getPrivatedoctor().toString());

						// 购买人数和用户评价
						mText_tuweu_num.setText(returnStr(mDetail
								.getSumTuwen().toString(), 1));
						mText_tuweu_score.setText(returnStr(mDetail
								.getSumTuWenScore().toString(), 2));
						mText_tel_num.setText(returnStr(mDetail.getSumTel()
								.toString(), 1));
						mText_tel_score.setText(returnStr(mDetail
								.getSumTelScore().toString(), 2));
						mText_siren_num.setText(returnStr(mDetail.getSumPri()
								.toString(), 1));
						mText_menzhen_score.setText(returnStr(mDetail
								.getSumMenZhenScore().toString(), 2));
						mText_menzhen_num.setText(returnStr(mDetail
								.getSumMenZhen().toString(), 1));

						// A Guanstate of "0" or empty means not followed, so the button offers to
						// follow.
						if (mDetail.getGuanstate().toString().equals("0") || mDetail.getGuanstate().toString().equals("")) {
							mBtn_guanzhu.setText("点击关注");
						} else {
							mBtn_guanzhu.setText("取消关注");
						}
						// The avatar path from the server is relative and is joined to URL_GBase.
						String imgUrl = AllStaticMessage.URL_GBase
								+ mDetail.getImg();
						ImageLoader.getInstance().displayImage(imgUrl,
								mImage_touxiang, options);

						// Only State "1" shows the verified badge.
						if (mDetail.getState().toString().equals("1")) {
							mImage_renzeng.setVisibility(View.VISIBLE);
						} else {
							mImage_renzeng.setVisibility(View.GONE);
						}
						// 登陆页面回传信息
						if (one) {// 关注
							one = false;
							guanzhu();
						} else if (two) {// 电话
							two = false;
							mIntent = new Intent(ActivityYiShengDetail.this,
									PhoneZixunActivity.class);
							mIntent.putExtra("id", mDetail.getDoctorID());
							mIntent.putExtra("price", mText_phone_price
									.getText().toString());
							startActivity(mIntent);
						} else if (three) {// 私人医生
							three = false;
							BuyDoctor();
						} else if (fore) {// 图文
							fore = false;
							mIntent = new Intent(ActivityYiShengDetail.this,
									FreeZixunActivity.class);
							mIntent.putExtra("type", "fufei");
							mIntent.putExtra("doctorId", mDetail.getDoctorID());
							mIntent.putExtra("keshiId", mDetail.getDKeShiId());
							mIntent.putExtra("money", mText_tuwen_price
									.getText().toString());
							startActivity(mIntent);

						} else if (five) {// 问诊
							five = false;

							mIntent = new Intent(ActivityYiShengDetail.this,
									ActivityTimeSelect.class);
							mIntent.putExtra("doctorId", mDetail.getDoctorID());
							mIntent.putExtra("price", mText_menzhen_price
									.getText().toString());
							mIntent.putExtra("flag", "false");
							startActivity(mIntent);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The dialog is left open only while three is still set; the chain above clears
				// three before BuyDoctor runs, so this holds only when the success branch was not
				// reached.
				if (!three) {
					closeDialog();
				}
				// The intro request runs after every successful HTTP response, even when Status
				// was not "true", and the cover image is then hidden.
				zixunjieshao();
				mImageView_mengban.setVisibility(View.GONE);
			}

			// On HTTP failure only the dialog closes; the cover image stays visible.
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeDialog();
			};

			public void onStart() {
				super.onStart();
			};

			public void onFinish() {
				super.onFinish();
			};

		});
	}

	/**
	 * Maps each server state to a flag and a look: an empty or "0" state disables the row, giving
	 * it a plain background and the "_2" icon, and any other value enables it. The parameter order
	 * (tuwen, tel, doctor, wenzhen) differs from the order they are processed in.
	 */
	private void setFlag(String tuwen, String tel, String doctor, String wenzhen) {
		if (doctor.equals("") || doctor.equals("0")) {
			doctor_flag = false;
			mLayout_doctor
					.setBackgroundColor(getResources().getColor(
							R.color.main_bg_color));
			mImage_doctor.setImageResource(R.drawable.yisheng_detail_sirenyisheng_2);
		} else {
			doctor_flag = true;
			mLayout_doctor.setBackgroundResource(R.drawable.onclick_bg);
			mImage_doctor.setImageResource(R.drawable.yisheng_detail_sirenyisheng);
		}
		if (tuwen.equals("") || tuwen.equals("0")) {
			tuwen_falg = false;
			mLayout_tuwen.setBackgroundColor(getResources().getColor(
					R.color.main_bg_color));
			mImage_tuwen
					.setImageResource(R.drawable.yisheng_detail_tuwen_2);
		} else {
			tuwen_falg = true;
			mLayout_tuwen.setBackgroundResource(R.drawable.onclick_bg);
			mImage_tuwen.setImageResource(R.drawable.yisheng_detail_tuwen);
		}
		if (tel.equals("") || tel.equals("0")) {
			tel_flag = false;
			mLayout_tel
					.setBackgroundColor(getResources().getColor(
							R.color.main_bg_color));
			mImage_tel.setImageResource(R.drawable.yisheng_detail_phone_2);
		} else {
			tel_flag = true;
			mLayout_tel.setBackgroundResource(R.drawable.onclick_bg);
			mImage_tel.setImageResource(R.drawable.yisheng_detail_phone);
		}
		if (wenzhen.equals("") || wenzhen.equals("0")) {
			men_flag = false;
			mLayout_menzhen.setBackgroundColor(getResources().getColor(
					R.color.main_bg_color));
			mImage_menzhen
					.setImageResource(R.drawable.yisheng_detail_yuyumenzhen_2);
		} else {
			men_flag = true;
			mLayout_menzhen.setBackgroundResource(R.drawable.onclick_bg);
			mImage_menzhen.setImageResource(R.drawable.yisheng_detail_yuyumenzhen);
		}
	}

	/**
	 * Examples: ("12", 1) gives "12人购买,", ("", 1) gives "暂无人购买,", ("4.5", 2) gives "用户评价:4.5星",
	 * ("", 2) gives "暂无点评", and any other type gives "".
	 */
	private String returnStr(String text, int type) {
		String returnText = "";
		switch (type) {
		case 1:
			if (!"".equals(text)) {
				returnText = text + "人购买,";
			} else {
				returnText = "暂无人购买,";
			}
			break;

		case 2:
			if (!"".equals(text)) {
				returnText = "用户评价:" + text + "星";
			} else {
				returnText = "暂无点评";
			}
			break;

		default:
			break;
		}

		return returnText;
	}

	/**
	 * Loads one list by type: "1" appends to dynamics, "2" is ignored, and any other type (callers
	 * use "3") appends to reviews. Results are appended, never replaced, so callers clear the list
	 * first.
	 */
	public void getDongtai(final String type) {
		String url = AllStaticMessage.URL_dotor_dongtai + mDetail.getDoctorID()
				+ "&type=" + type;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						if (type.equals("1")) {// 动态
							JSONArray array = response.getJSONArray("Results");
							for (int i = 0; i < array.length(); i++) {
								mListDongtai.add(array.getJSONObject(i));
							}
							// The adapter is built once over the shared list; callers set it to
							// null to force a rebuild.
							if (mDongTaiAdapter == null) {
								mDongTaiAdapter = new DongTaiAdapter(
										ActivityYiShengDetail.this, mListDongtai);
								mGridView.setAdapter(mDongTaiAdapter);
							}
						} else if (!type.equals("2")) {// 评价
							JSONArray array = response.getJSONArray("Results");
							for (int i = 0; i < array.length(); i++) {
								mListPingjia.add(array.getJSONObject(i));
							}
							if (mPingJiaAdapter == null) {
								mPingJiaAdapter = new PingJiaAdapter(
										ActivityYiShengDetail.this,
										mListPingjia);
								mGridView_pingjia.setAdapter(mPingJiaAdapter);
							}
							pingjiaLoaded = 1;
						}
					} else {
						// When Status is not "true", the server's Results text is shown as the
						// message.
						Toast.makeText(ActivityYiShengDetail.this,
								response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ActivityYiShengDetail.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			};

			public void onStart() {
				super.onStart();
			};

			public void onFinish() {
				super.onFinish();
			};

		});
	}

	/**
	 * Toggles following on the server and requires a logged-in user, because the URL uses mUser's
	 * uid; doclick and the login-resume path check this before calling.
	 */
	public void guanzhu() {
		String url = AllStaticMessage.URL_Isguanzhu
				+ AllStaticMessage.mUser.getUid() + "&Did="
				+ mDetail.getDoctorID();

		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A true Status means the doctor is now followed and the count rises by one;
					// otherwise the count drops but not below zero. Example: 5 becomes 4, and 0
					// stays 0.
					if (response.getString("Status").equals("true")) {
						mBtn_guanzhu.setText("取消关注");
						fensi_num = fensi_num + 1;
						mText_fensi.setText(String.valueOf(fensi_num));
					} else {
						if (fensi_num > 0) {
							fensi_num = fensi_num - 1;
							mText_fensi.setText(String.valueOf(fensi_num));
						} else {
							fensi_num = 0;
							mText_fensi.setText(String.valueOf(fensi_num));
						}
						mBtn_guanzhu.setText("点击关注");
					}
					// Raises the shared personRefresh flag after either outcome.
					AllStaticMessage.personRefresh = true;
					Toast.makeText(ActivityYiShengDetail.this,
							response.getString("Results"), 500).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ActivityYiShengDetail.this, "对不起,请稍后重试", 500).show();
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

	// 咨询介绍
	public void zixunjieshao() {
		// The intro URL is the base URL with the doctor id appended.
		String url = AllStaticMessage.URL_doctor_zixunjieshao
				+ mDetail.getDoctorID();
		Log.i("data", "url:aa" + url);
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			private String illness, experience;

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					// Results is read before the Status check, so a response without that array
					// goes straight to the catch and leaves the texts unchanged.
					Log.i("data", response.getJSONArray("Results")
							.getJSONObject(0).getString("illness"));
					if (response.getString("Status").equals("true")) {
						mText_zixunjieshao_time.setText(response
								.getJSONArray("Results").getJSONObject(0)
								.getString("skytime").toString());
						illness = response.getJSONArray("Results")
								.getJSONObject(0).getString("illness");
						experience = response.getJSONArray("Results")
								.getJSONObject(0).getString("experience");
						// Paragraph tags are stripped from the specialty text, so "<p>abc</p>"
						// shows as "abc"; the experience text is shown as received.
						mText_zixunjieshao_techang.setText(illness
								.replace("<p>", "").replace("</p>", ""));
						mText_zixunjieshao_jianjie.setText(experience);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ActivityYiShengDetail.this, "对不起,请稍后重试", 500).show();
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
	 * Asks the server to start a private-doctor purchase for the logged-in user; only when Status
	 * is "true" does it open PrivateDoctorActivity with the displayed price text.
	 */
	public void BuyDoctor() {
		String url = AllStaticMessage.URL_Buy_doctor + mDetail.getDoctorID()
				+ "&Uid=" + AllStaticMessage.mUser.getUid();

		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeDialog();
				try {
					if (response.getString("Status").equals("true")) {
						mIntent = new Intent(ActivityYiShengDetail.this,
								PrivateDoctorActivity.class);
						mIntent.putExtra("id", mDetail.getDoctorID());
						mIntent.putExtra("price", mText_siren_price.getText()
								.toString());
						startActivity(mIntent);
					} else {
						Toast.makeText(ActivityYiShengDetail.this,
								response.getString("Results"), 500).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ActivityYiShengDetail.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			};

			public void onStart() {
				super.onStart();
			};

			public void onFinish() {
				super.onFinish();
			};

		});
	}

	/**
	 * Resets all four tab buttons to a transparent underline and the default text color and hides
	 * every panel, then highlights tab num: 0 consult, 1 dynamics, 2 intro, 3 reviews or shares.
	 * Any other value leaves all panels hidden.
	 */
	private void setView(int num) {

		Drawable drawable = getResources().getDrawable(R.drawable.transparent);
		mBtn_zixun.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				drawable);
		mBtn_zixun.setTextColor(getResources().getColor(R.color.text_color));
		mBtn_dongtai.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				drawable);
		mBtn_dongtai.setTextColor(getResources().getColor(R.color.text_color));
		mBtn_zixunjieshao.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, drawable);
		mBtn_zixunjieshao.setTextColor(getResources()
				.getColor(R.color.text_color));
		mBtn_pingjia.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				drawable);
		mBtn_pingjia.setTextColor(getResources().getColor(R.color.text_color));

		Drawable drawable2 = getResources()
				.getDrawable(R.drawable.select_line);
		mScrollView.setVisibility(View.GONE);
		mLayout_2.setVisibility(View.GONE);
		mLayout_3.setVisibility(View.GONE);
		mLayout_4.setVisibility(View.GONE);
		switch (num) {
		case 0:// 咨询
			mBtn_zixun.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, drawable2);
			mBtn_zixun
					.setTextColor(getResources().getColor(R.color.textcolor));
			mScrollView.setVisibility(View.VISIBLE);
			break;
		case 1:// 动态
			mBtn_dongtai.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, drawable2);
			mBtn_dongtai.setTextColor(getResources()
					.getColor(R.color.textcolor));
			mLayout_2.setVisibility(View.VISIBLE);
			break;
		case 2:// 咨询介绍
			mBtn_zixunjieshao.setCompoundDrawablesWithIntrinsicBounds(null,
					null, null, drawable2);
			mBtn_zixunjieshao.setTextColor(getResources().getColor(
					R.color.textcolor));
			mLayout_3.setVisibility(View.VISIBLE);
			break;
		case 3:// 评价
			mBtn_pingjia.setCompoundDrawablesWithIntrinsicBounds(null, null,
					null, drawable2);
			mBtn_pingjia.setTextColor(getResources().getColor(
					R.color.textcolor));
			mLayout_4.setVisibility(View.VISIBLE);
			// Tab 3 holds two views: fenxiangpinglin 1 shows the review grid, and any other value
			// shows the sharing list.
			if (AllStaticMessage.fenxiangpinglin == 1){
				mGridView_pingjia.setVisibility(View.VISIBLE);
				mPullToRefreshScrollView_fenxiang.setVisibility(View.GONE);
			}
			else{
				mGridView_pingjia.setVisibility(View.GONE);
				mPullToRefreshScrollView_fenxiang.setVisibility(View.VISIBLE);
			}
				break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so that the analytics agent records this screen's session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Logged-in users open the share composer for this doctor. Others get a plain login screen,
	 * not opened for a result, so nothing resumes afterwards.
	 */
	public void jiuyifenxiang(View view){
		if (AllStaticMessage.loginFlag) {
			Intent intent = new Intent(this, JiuyifenxiangActivity.class);
			intent.putExtra("Did", mDetail.getDoctorID());
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		}
		
	}
	//旧医分享
	public void first_fenxiang(String page) {
		String url = AllStaticMessage.URL_yishengfenxiang + "&page=" + page +"&Did="+mDetail.getDoctorID();

		// Uses editDialog as the request dialog instead of returnDialog().
		HttpUtil.get(url, this, editDialog, new JsonHttpResponseHandler() {

			// Handles failures that come back with a JSON body: it only dismisses editDialog, with
			// no toast and no super call.
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (editDialog != null) {
					editDialog.dismiss();
				}
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				closeDialog();
				Log.i("data", response.toString());
				try {
					if (response.getString("Status").equals("true")) {
						JSONArray array = response.getJSONArray("Results");
						for (int i = 0; i < array.length(); i++) {
							mListfenxiang.add(array.getJSONObject(i));
						}
						if (mAdapter == null) {
							mAdapter = new JiuYiAdapter(ActivityYiShengDetail.this,
									mListfenxiang);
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
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				closeDialog();
				Toast.makeText(ActivityYiShengDetail.this, "对不起,请稍后重试", 500).show();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			// Runs after both success and failure, so the refresh indicators always stop and the
			// last-updated label is stamped.
			@Override
			public void onFinish() {
				super.onFinish();
				 //更新时间戳
				setLastUpdateTime();
				 mPullToRefreshScrollView_fenxiang.onPullDownRefreshComplete();
				mPullToRefreshScrollView_fenxiang.onPullUpRefreshComplete();
				
			}

		});
	}
	//记录下拉上拉更新时间
	private void setLastUpdateTime() {
	String text = formatDateTime(System.currentTimeMillis());
	mPullToRefreshScrollView_fenxiang.setLastUpdatedLabel(text);
	}
	
	/**
	 * A time of 0 gives an empty label; any other value is formatted with mDateFormat.
	 */
	private String formatDateTime(long time) {
	if (0 == time) {
	return "";
	}  
	return mDateFormat.format(new Date(time));
	} 
}
