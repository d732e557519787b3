/*
 * Shows the shop orders of the user in AllStaticMessage.mUser as a pull-to-refresh list, and lets
 * them open, pay, review, confirm receipt of or delete an order. onResume, pull-down and each
 * successful server action call getOrderList, which fetches the orders as JSON, turns them into
 * MyShopOrder beans, and then either builds the adapter or swaps the new list into it and redraws.
 * The adapter picks each row's buttons from the order's state text. The delete and confirm-receipt
 * buttons first store the order code or id in static AllStaticMessage fields, and after the user
 * confirms in a dialog, deleteOrder or confirmGoods read them back for the request. The activity
 * and its inner adapter share the intent field.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.MyShopOrder;
import com.almelix.patient.R;
import com.almelix.pulltorefresh.PullToRefreshBase;
import com.almelix.pulltorefresh.PullToRefreshScrollView;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.My_ListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, but onClick handles only the back icon; list rows and buttons
 * get their own anonymous listeners.
 */
public class Activity_My_ShopOrder extends BaseActivity implements View.OnClickListener {
    private ImageView iv_my_order_list_back;
    /**
     * Two-digit year and 24-hour clock, used only for the last-updated label under the refresh
     * header.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yy-MM-dd HH:mm");
    /**
     * Created in onCreate, which registers this activity with it through addFirstActivity.
     */
    private TasckActivity tasckActivity;
    PullToRefreshScrollView mRefreshScrollView;
    private MyListAdapter mAdapter;
    ScrollView mScrollView;
    My_ListView mListView;
    Intent intent;
    JSONArray array;
    /**
     * Set back to 1 on pull-down and raised by one on each pull-up.
     */
    private int pageNo = 1;

    /**
     * Holds the latest orders; each successful fetch replaces this reference outright, so the
     * adapter's own reference is reassigned at the same time.
     */
    List<MyShopOrder> bean = new ArrayList<MyShopOrder>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order);
        tasckActivity = new TasckActivity();
        tasckActivity.addFirstActivity(this);
        intent = new Intent();
        iv_my_order_list_back = (ImageView) findViewById(R.id.iv_my_order_list_back);
        // The back icon is wired to this activity's onClick, which finishes the screen.
        iv_my_order_list_back.setOnClickListener(this);

        findView();
    }

    private void findView() {
        mRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.my_order_list);
        mRefreshScrollView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Pull-down starts over: it empties the list, redraws the now empty
                        // adapter and drops it, so the next successful fetch builds a fresh
                        // adapter and sets it on the list view.
                        pageNo = 1;
                        if (bean != null) {
                            bean.clear();
                        }
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                            mAdapter = null;
                        }
                        getOrderList();
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ScrollView> refreshView) {
                        // Pull-up moves to the next page number before fetching again.
                        pageNo++;

                        getOrderList();

                        // After 400 ms this closes the pull-up indicator and shows the "that's
                        // all" toast, without waiting for the fetch started just above.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRefreshScrollView.onPullUpRefreshComplete();
                                Toast.makeText(Activity_My_ShopOrder.this,
                                        "已经结束了哦", 500).show();
                            }
                        }, 400);
                    }
                });
        // 设置上拉下拉的显示
        mRefreshScrollView.setPullLoadEnabled(true);
        // Together with pull loading above, this turns on loading when the user drags or scrolls
        // past the bottom.
        mRefreshScrollView.setScrollLoadEnabled(true);
        // 得到刷新View
        mScrollView = mRefreshScrollView.getRefreshableView();
        mScrollView.setVerticalScrollBarEnabled(false);
        // 填入布局
        View view = LayoutInflater.from(this).inflate(
                R.layout.activity_store_kind_list, null);
        // The order list lives in an inflated layout inside the refreshable ScrollView, so the
        // outer view does the scrolling and drives both refresh gestures.
        mListView = (My_ListView) view.findViewById(R.id.shangcheng_list);

        // The inflated layout becomes the ScrollView's content; a ScrollView hosts a single direct
        // child.
        mScrollView.addView(view);


        mScrollView.smoothScrollTo(0, 20);
        // Keeps the list from taking focus, so the scroll view is not moved to it when focus
        // changes.
        mListView.setFocusable(false);
    }

    /**
     * Asks the server for the user's orders. Only a response whose "Status" string equals "true"
     * changes the list; then its "Results" array becomes the new bean list.
     */
    public void getOrderList() {
        String url = AllStaticMessage.URL_get_order_list
                + "&uid=" + AllStaticMessage.mUser.getUid() + "&page=" + 1;

        HttpUtil.get(url, Activity_My_ShopOrder.this, null,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            if (response != null) {
                                // Any exception, such as a missing "Status" or "Results" key or a
                                // parse error, lands in the empty catch below, and the current
                                // list stays on screen.
                                if (response.getString("Status").equals(
                                        "true")) {
                                    String Results;

                                    JSONArray jsonArray = response.getJSONArray("Results");
                                    Results = jsonArray.toString();

                                    // Replaces the activity's list, so the adapter has to be
                                    // pointed at the new object in the else branch below.
                                    bean = MyTools.getListFromJSON(MyShopOrder.class,Results);
                                    Log.d("123","----------"+Results);

                                    // The first load, or the first after a pull-down dropped the
                                    // adapter, creates the adapter; later loads reuse it and only
                                    // swap its list.
                                    if (mAdapter == null) {
                                        mAdapter = new MyListAdapter(Activity_My_ShopOrder.this, bean);
                                        mListView.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.bean = bean;
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    // Runs after success and after failure alike, so both refresh indicators
                    // always close and the label shows the finish time.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        setLastUpdateTime();
                        mRefreshScrollView.onPullDownRefreshComplete();
                        mRefreshScrollView.onPullUpRefreshComplete();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          JSONObject errorResponse) {
                        // Shows "Sorry, please try again later" and leaves the current list
                        // unchanged.
                        Toast.makeText(Activity_My_ShopOrder.this, "对不起,请稍后重试",
                                500).show();
                    }
                });
    }

    private String formatDateTime(long timeStamp) {
        // A zero timestamp gives an empty label instead of a formatted date.
        if (0 == timeStamp) {
            return "";
        }
        return mDateFormat.format(new Date(timeStamp));
    }

    private void setLastUpdateTime() {
        String text = formatDateTime(System.currentTimeMillis());
        mRefreshScrollView.setLastUpdatedLabel(text);
    }

    /**
     * Binds one MyShopOrder per row. It keeps its own public reference to the list, which
     * getOrderList replaces before each redraw.
     */
    public class MyListAdapter extends BaseAdapter {
        Context ctx;

        public List<MyShopOrder> bean;
        /**
         * These three fields are shared by every getView call, so after binding they hold the
         * values of whichever row was drawn last.
         */
        String sstate = "";
        int isEvaluated;
        AppItem appItem;
        DisplayImageOptions options;

        public MyListAdapter(Context ctx, List<MyShopOrder> bean) {
            super();
            this.ctx = ctx;
            this.bean = bean;
            options = MyTools.createOptions(R.drawable.icon);
        }

        /**
         * View holder saved as the row's tag, so recycled rows skip the findViewById lookups.
         */
        class AppItem {
            TextView tv_myorder_number, tv_myorder_address, tv_myoder_name,
                    tv_myorder_date, tv_myorder_status, tv_myorder_people,
                    tv_myorder_list_num, tv_myorder_list_moeny,
                    tv_my_order_item_yunfei;
            Button btn_pay_now, btn_delete_order;

        }

        @Override
        public int getCount() {
            return bean.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the positions, so they carry no order identity.
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            // A fresh row is inflated only when the list has no recycled view to offer; a recycled
            // one brings its holder back through the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(
                        R.layout.item_my_shoporder_list, null);
                appItem = new AppItem();
                appItem.tv_myoder_name = (TextView) convertView.findViewById(R.id.tv_myoder_name);
                appItem.tv_myorder_date = (TextView) convertView.findViewById(R.id.tv_myorder_date);
                appItem.tv_myorder_status = (TextView) convertView.findViewById(R.id.tv_myorder_status);
                appItem.tv_myorder_list_num = (TextView) convertView.findViewById(R.id.tv_myorder_list_num);
                appItem.tv_myorder_list_moeny = (TextView) convertView.findViewById(R.id.tv_myorder_list_moeny);
                appItem.tv_my_order_item_yunfei = (TextView) convertView.findViewById(R.id.tv_my_order_item_yunfei);
                appItem.btn_pay_now = (Button) convertView.findViewById(R.id.btn_pay_now);
                appItem.btn_delete_order = (Button) convertView.findViewById(R.id.btn_delete_order);

                convertView.setTag(appItem);
            } else {
                appItem = (AppItem) convertView.getTag();
            }

            MyShopOrder item = bean.get(position);
            sstate = item.getState();
            isEvaluated = item.getIsEvaluated();

            appItem.tv_myorder_date.setText(item.getOrderTime());
            appItem.tv_myoder_name.setText(item.getProducts());
            appItem.tv_myorder_status.setText(sstate);

            int pownum = item.getQuantity();
            // Text reads "N items in total"; a quantity of 3 gives "共计3件商品".
            appItem.tv_myorder_list_num.setText("共计" + pownum + "件商品");

            float paymoney = item.getAmount();
            // The float amount is joined with Java's default float text, so 12.5 shows as "￥12.5"
            // and 10 as "￥10.0".
            appItem.tv_myorder_list_moeny.setText("￥" + paymoney);
            int postage = item.getPostage();//邮费
            // The int postage is shown in brackets as "(shipping ￥N included)".
            appItem.tv_my_order_item_yunfei.setText("（含运费￥" + postage + "）");
            // Every branch sets both buttons' visibility, because a recycled row would otherwise
            // keep the buttons of the order it showed before. Pending payment shows "Pay now" and
            // "Delete order".
            if ("待支付".equals(sstate)) {
                appItem.btn_pay_now.setVisibility(View.VISIBLE);
                appItem.btn_delete_order.setVisibility(View.VISIBLE);
                appItem.btn_pay_now.setText("立即支付");
                appItem.btn_delete_order.setText("删除订单");
            } else if ("已完成".equals(sstate)) {
                appItem.btn_pay_now.setVisibility(View.VISIBLE);
                appItem.btn_delete_order.setVisibility(View.VISIBLE);
                if (isEvaluated == 0) {
                    appItem.btn_pay_now.setText("去评价");
                    appItem.btn_delete_order.setText("删除订单");
                } else {
                    appItem.btn_pay_now.setText("查看评价");
                    appItem.btn_delete_order.setText("删除订单");
                }
            } else if ("已发货".equals(sstate)) {
                appItem.btn_pay_now.setVisibility(View.VISIBLE);
                appItem.btn_delete_order.setVisibility(View.GONE);
                appItem.btn_pay_now.setText("确认收货");
            } else {
                appItem.btn_pay_now.setVisibility(View.GONE);
                appItem.btn_delete_order.setVisibility(View.GONE);

            }

            // Listeners are attached again on every bind so that they capture this row's position
            // and not the position of the row the view showed earlier.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickedView) {
                    intent = new Intent(ctx, Activity_MyOrderDetials.class);

                    intent.putExtra("id", bean.get(position).getId());
                    // The layout id doubles as the request code for the detail screen.
                    startActivityForResult(intent, R.layout.activity_myorder_detials);
                }
            });

            appItem.btn_delete_order.setOnClickListener(new View.OnClickListener() {//删除订单
                @Override
                public void onClick(View v) {
                    // The code is stored statically before the dialog opens, because deleteOrder
                    // takes no arguments and reads it when the user taps the confirm button.
                    AllStaticMessage.ordercode = bean.get(position).getCode();
                    AlertDialog.Builder builder = new AlertDialog.Builder(Activity_My_ShopOrder.this);
                    builder.setTitle("确定删除此订单吗？");
                    builder.setPositiveButton(
                            "确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    deleteOrder();
                                }
                            });
                    // A null listener still closes the dialog when "Cancel" is tapped, because
                    // AlertDialog dismisses itself on a button click.
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                }
            });

            appItem.btn_pay_now.setOnClickListener(new View.OnClickListener() {//收货||评价
                @Override
                public void onClick(View v) {
                    // The state is read again from the list at click time, not from the sstate
                    // field, which holds whichever row was bound last.
                    if ("待支付".equals(bean.get(position).getState())) {
                        intent = new Intent(ctx, Activity_MyOrderDetials.class);
                        intent.putExtra("id", bean.get(position).getId());
                        startActivityForResult(intent, R.layout.activity_myorder_detials);
                    } else if ("已完成".equals(bean.get(position).getState())) {
                        if (bean.get(position).getIsEvaluated() == 0) {
                            intent = new Intent(ctx, Activity_GoodsAssess.class);
                            // pjId is "01" when the order has no review yet (isEvaluated is 0) and
                            // "02" when it already has one; both open the same review screen with
                            // the order id.
                            intent.putExtra("pjId", "01");//evaluate（评价标识）
                            intent.putExtra("id", bean.get(position).getId());
                            startActivity(intent);
                        } else {
                            intent = new Intent(ctx, Activity_GoodsAssess.class);
                            intent.putExtra("pjId", "02");//evaluate（评价标识）
                            intent.putExtra("id", bean.get(position).getId());
                            startActivity(intent);
                        }

                    } else if ("已发货".equals(bean.get(position).getState())) {
                        // The id is stored statically for confirmGoods, which runs only after the
                        // user taps "Yes" in the dialog.
                        AllStaticMessage.quedingId = bean.get(position).getId();
                        getConfirmGoods();
                    } else {
                        // This path opens the review screen with the id alone and no pjId extra.
                        intent = new Intent(ctx, Activity_GoodsAssess.class);
                        intent.putExtra("id", bean.get(position).getId());
                        startActivity(intent);

                    }
                }
            });

            return convertView;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_my_order_list_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RESULT_OK) {
            getOrderList();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every return to the foreground, so changes made in the detail or review
        // screens appear here.
        getOrderList();
    }

    /**
     * 点击确认收货后弹出提示框,选"是"才确认收货
     */
    private void getConfirmGoods() {
        // Receipt is confirmed only if the user taps "Yes"; "No" just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                Activity_My_ShopOrder.this);
        builder.setMessage("您确认收货吗？");
        builder.setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        confirmGoods();
                    }
                });
        builder.setNegativeButton("否",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Sends the user id and the order id stored in AllStaticMessage.quedingId. When "Status"
     * equals "true", it reloads the list so that row shows its new state.
     */
    private void confirmGoods() {
        String url = AllStaticMessage.URL_address_goods + "&";
        RequestParams params = new RequestParams();
        params.put("uid", AllStaticMessage.mUser.getUid());
        params.put("Id", AllStaticMessage.quedingId);
        HttpUtil.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        if (response.getString("Status").equals("true")) {
                            getOrderList();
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
                // Shows "Sorry, please try again later"; the order keeps its state on screen.
                Toast.makeText(Activity_My_ShopOrder.this, "对不起,请稍后重试",
                        500).show();
            }
        });
    }

    /**
     * 删除订单
     */
    private void deleteOrder() {
        // Sends the user id and the order code stored in AllStaticMessage.ordercode by the delete
        // button.
        String url = AllStaticMessage.URL_delete_order + "&";
        RequestParams params = new RequestParams();
        params.put("uid", AllStaticMessage.mUser.getUid());
        params.put("code", AllStaticMessage.ordercode);
        HttpUtil.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (response != null) {
                    try {
                        if (response.getString("Status").equals("true")) {
                            // Shows "Deleted" and reloads the list, so the removed order leaves
                            // the screen.
                            Toast.makeText(Activity_My_ShopOrder.this, "删除成功", 300).show();
                            getOrderList();//删除成功请求数据刷新页面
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
                // On failure the list is left as it was and the same retry toast appears.
                Toast.makeText(Activity_My_ShopOrder.this, "对不起,请稍后重试",
                        500).show();
            }
        });
    }
}
