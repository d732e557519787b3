/*
 * Shows the signed-in user's followed doctors as a paged list inside a pull-to-refresh scroll
 * view, loaded page by page from the server. onCreate wires the back button and the list views,
 * then requests page 1. getDatae's callback adds each page's results to the shared mList_doctor,
 * which the adapter reads directly, so new rows appear after a notify. Pulling down resets pageNo
 * and the list and drops the adapter; pulling up asks for the next page. Tapping a row opens
 * ChaxiangqingActivity with that doctor's ids and name.
 */
package com.almelix.oldpractioner;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_ListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：我的主页  我的关注  我收藏的医生
 */
public class Activity_My_AttentionDoctor extends BaseActivity implements View.OnClickListener {


    private ImageView iv_login_back;
    /**
     * Shared Intent, first created in getData. The cart path in onClick and onActivityResult only
     * calls setClass on it, so getData must run before those can be reached. Row clicks and the
     * login path replace it with a new Intent.
     */
    Intent intent;

    private Dialog dialog;
    /**
     * Created and given this activity through addFirstActivity in onCreate.
     */
    private TasckActivity tasckActivity;


    PullToRefreshScrollView mRefreshScrollView;//父类上接接口是PullToRefreshBase的刷新接口
    private MyListAdapter mAdapter;
    ScrollView mScrollView;
    My_ListView mListView;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
    /**
     * The adapter holds this same list object, not a copy of its contents, so adding or clearing
     * here changes what it shows after notifyDataSetChanged.
     */
    List<JSONObject> mList_doctor = null;//医生
    /**
     * Page requested most recently. The success callback clears the list only when this is 1, so
     * later pages are appended.
     */
    private int pageNo = 1;//当前页的索引

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myattention_doctor_list);
        tasckActivity = new TasckActivity();
        tasckActivity.addFirstActivity(this);
        // Must exist before the first request returns, since the callback adds to it with no null
        // check.
        mList_doctor = new ArrayList<JSONObject>();
        getData();
        findView();
        // Needs AllStaticMessage.mUser to be set already, because getUid is called on it.
        getDatae(AllStaticMessage.mUser.getUid(), "1");

    }

    //初始化返回按钮
    private void getData() {
        intent = new Intent();
        iv_login_back = (ImageView) findViewById(R.id.iv_login_back);
        iv_login_back.setOnClickListener(this);
    }

    private void findView() {
        mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_doctor_scroll);
        mRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A pull-down starts over at page 1. Nulling mAdapter makes the next successful
                // response build a new adapter and set it on the list.
                pageNo = 1;
                if (mList_doctor != null) {
                    mList_doctor.clear();
                }
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                    mAdapter = null;
                }
                getDatae(AllStaticMessage.mUser.getUid(), "1");

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                // Incremented before the request, so the first pull-up asks for page 2. The value
                // stays even if that request fails.
                pageNo++;
                getDatae(AllStaticMessage.mUser.getUid(), String.valueOf(pageNo));
                // After 400 ms this ends the pull-up state and shows a toast, no matter whether
                // the request has finished or what it returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshScrollView.onPullUpRefreshComplete();
                        Toast.makeText(Activity_My_AttentionDoctor.this, "已经结束了哦", 500)
                                .show();
                    }
                }, 400);

            }


        });

        mRefreshScrollView.setPullLoadEnabled(true);//设置允许上拉
        mRefreshScrollView.setScrollLoadEnabled(true);
        //ScrollView中内嵌ListView
        mScrollView = mRefreshScrollView.getRefreshableView();
        mScrollView.setVerticalScrollBarEnabled(false);
        // The list is inflated from a separate layout and added as the scroll view's child.
        // Scrolling is then handled by the pull-to-refresh scroll view, not by the list.
        View view = (View) LayoutInflater.from(this).inflate(R.layout.activity_store_kind_list, null);
        mListView = (My_ListView) view.findViewById(R.id.shangcheng_list);
        mListView.setDividerHeight(0);
        mScrollView.addView(view);
        mScrollView.smoothScrollTo(0, 20);
        //加往此处，是为了默认情况下不自动获取焦点。否则，自动滚动到ListView处。
        mListView.setFocusable(false);
    }


    /**
     * 获取数据
     */
    public void getDatae(String uid, String page) {
        // The parameters are appended with "&", so they follow whatever query the base constant
        // already carries. For example, uid "42" and page "2" add "&uid=42&Page=2".
        String url = AllStaticMessage.my_attention_doctor + "&uid=" + uid + "&Page=" + page;
        // returnDialog comes from BaseActivity. Both onSuccess and onFailure call closeDialog, and
        // in onSuccess the call comes after the try block, so it still runs if parsing throws.
        HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {


            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // Checks the field, not the page argument, so a page-1 response replaces any
                    // rows that are already in the list.
                    if (pageNo == 1) {
                        mList_doctor.clear();
                    }

                    // Compares with the string "true". A missing Status key throws JSONException,
                    // which is printed, and the list is left without new rows.
                    if (response.getString("Status").equals("true")) {
                        //解析response，将Response中“Results”字段的值取出，传到JSONArray中
                        JSONArray array = response.getJSONArray("Results");
                        for (int i = 0; i < array.length(); i++) {
                            mList_doctor.add(array.getJSONObject(i));
                        }
                        // The list is checked after the append, so this toast only shows when no
                        // rows have been loaded at all, not when just a later page comes back
                        // empty.
                        if (mList_doctor.size() == 0) {
                            Toast.makeText(Activity_My_AttentionDoctor.this, "暂未查询到医生数据", Toast.LENGTH_SHORT).show();
                        }

                        // The adapter is built once, on the first success after start or after a
                        // pull-down. After that, new rows only need a notify.
                        if (mAdapter == null) {
                            mAdapter = new MyListAdapter(mList_doctor);
                            mListView.setAdapter(mAdapter);

                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // When Status is anything else, the Results field is read as a string and
                        // shown as the message.
                        Toast.makeText(Activity_My_AttentionDoctor.this, response.getString("Results"), 500)
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                closeDialog();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Toast.makeText(Activity_My_AttentionDoctor.this, "对不起,请稍后重试", 500)
                        .show();
                closeDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            // Runs after both success and failure. It stamps the refresh label with the current
            // time and ends both the pull-down and the pull-up indicators.
            @Override
            public void onFinish() {
                super.onFinish();

                // 总是进行更新显示执行的时间
                setLastUpdateTime();
                mRefreshScrollView.onPullDownRefreshComplete();
                mRefreshScrollView.onPullUpRefreshComplete();

            }
        });

    }


    /**
     * 格式化时间
     *
     * @param time
     * @return String
     * @detail 将毫秒转换成如下“14-07-18 17:00”这样的格式
     */
    private String formatDateTime(long time) {
        // A time of 0 gives an empty label instead of a formatted date.
        if (0 == time) {
            return "";
        }
        return mDateFormat.format(new Date(time));
    }

    /**
     * 设置更新时间
     *
     * @detail 给PullToRefreshBase控件设置下拉刷新完成时显示的时间
     */
    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mRefreshScrollView.setLastUpdatedLabel(text);
    }

    /**
     * Reads rows straight from the list it is given, by position. getItem returns null and
     * getItemId returns 0, so nothing should rely on those two for lookup.
     */
    public class MyListAdapter extends BaseAdapter {
        List<JSONObject> mList_doctor;
        ItemLayout appItem;
        /**
         * Built once per adapter with R.drawable.icon, through MyTools.createOptions, and used for
         * every avatar.
         */
        DisplayImageOptions options;

        public MyListAdapter(List<JSONObject> mList_doctor) {//带参构造方法

            this.mList_doctor = mList_doctor;
            //头像显示配置
            options = MyTools.createOptions(R.drawable.icon);
        }

        @Override
        public int getCount() {
            return mList_doctor.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            //convertView视图复用
            if (convertView == null) {
                // New rows inflate chalist and store their views in an ItemLayout tag. Recycled
                // rows fetch that tag again, which avoids further findViewById calls.
                convertView = LayoutInflater.from(Activity_My_AttentionDoctor.this)
                        .inflate(R.layout.chalist, null);

                appItem = new ItemLayout();
                appItem.mText_name = (TextView) convertView.findViewById(R.id.item_myguanzhu_name);
                appItem.mText_zhiwei = (TextView) convertView.findViewById(R.id.item_myguanzhu_zhiwei);
                appItem.mText_yiyuan = (TextView) convertView.findViewById(R.id.item_myguanzhu_yiyuan);
                appItem.mText_shanchang = (TextView) convertView.findViewById(R.id.item_myguanzhu_shanchang);
                appItem.mImg_touxiang = (ImageView) convertView.findViewById(R.id.item_myguanzhu_touxiang);
                convertView.setTag(appItem);
            } else {//视图复用
                appItem = (ItemLayout) convertView.getTag();
            }

            try {
                // If a key is missing, the JSONException stops filling this row at that field. The
                // views after it keep whatever a recycled row showed before.
                String ImgUrl = mList_doctor.get(position).getString("Img").toString();
                ImageLoader.getInstance().displayImage(ImgUrl, appItem.mImg_touxiang, options);//加载头像

                appItem.mText_name.setText(mList_doctor.get(position).getString("Name").toString());//加载名字
                appItem.mText_zhiwei.setText(mList_doctor.get(position).getString("NickName").toString());//加载职位
                if (TextUtils.isEmpty(mList_doctor.get(position).getString("HospitalName"))) {
                    appItem.mText_yiyuan.setText(mList_doctor.get(position).getString("HospitalName"));//加载医院
                } else {
                    appItem.mText_yiyuan.setText(mList_doctor.get(position).getString("HospitalName"));//加载医院
                }

                String shanchang = mList_doctor.get(position).getString("Illness").toString();
                shanchang = MyTools.replace(shanchang);
                appItem.mText_shanchang.setText(shanchang);//加载擅长
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The listener is set again on every getView call, so a recycled row always captures
            // the position it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Overwrites the activity-level intent field. The Id, DoctorId and Name
                        // read from the JSON row are passed as extras.
                        intent = new Intent(Activity_My_AttentionDoctor.this, ChaxiangqingActivity.class);
                        intent.putExtra("id", mList_doctor.get(position).getString("Id").toString());
                        intent.putExtra("DoctorId", mList_doctor.get(position).getString("DoctorId").toString());
                        intent.putExtra("Name", mList_doctor.get(position).getString("Name").toString());

                        startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });


            return convertView;
        }


    }

    //简介控件类
    class ItemLayout {

        TextView mText_name, mText_zhiwei, mText_yiyuan, mText_shanchang;
        Button mBtn_tuwen, mBtn_phone;
        ImageView mImg_touxiang, mImg_renzheng;
    }


    @Override
    public void onClick(View v) {
        // The back button only breaks out of the switch, so it falls through to finish. Any other
        // view returns early and the activity stays open.
        switch (v.getId()) {

            case R.id.iv_login_back://返回
                break;

            case R.id.categroy_list_cart:

                // When logged in, the cart opens using the shared intent. Otherwise login starts
                // with request code 1, and onActivityResult handles it.
                if (AllStaticMessage.loginFlag) {
                    intent.setClass(Activity_My_AttentionDoctor.this,
                            Activity_Cart.class);
                    startActivity(intent);
                } else {

                    intent = new Intent(Activity_My_AttentionDoctor.this,
                            LoginActivity.class);
                    startActivityForResult(intent, 1);
                }

                break;
            default:
                return;
        }
        /*
         * 调用与该Activity的onDestroy()方法
		 */

        finish();
    }


    /**
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        Intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is the value of Activity.RESULT_OK.
        switch (resultCode) {

            case -1: // 安卓设备登陆成功

                switch (requestCode) {

                    // Request code 1 comes only from the login path in onClick. A successful login
                    // therefore goes on to the cart.
                    case 1:

                        //跳转到个人购物车
                        intent.setClass(Activity_My_AttentionDoctor.this,
                                Activity_Cart.class);
                        startActivity(intent);
                        break;
                    default:


                }

                break;

            default:

                break;
        }

    }

}
