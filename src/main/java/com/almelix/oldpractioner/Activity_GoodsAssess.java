/*
 * Lists the products of one order, each with a text box and a commit area for its evaluation.
 * onCreate reads the order id and pjId from the intent and then requests the order details. The
 * response fills db, and the product list is bound to GoodsAssessAdapter. Each product's stored
 * evaluation text is collected into pingjia at the same index. When pjId is "02", rows show the
 * stored text read-only. Otherwise a row's commit copies its product and text into activity
 * fields, and AddGoodsAssess sends them. On success it locks that row.
 */
package com.almelix.oldpractioner;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.MyOrderDetialsBean;
import com.almelix.bean.ProductsBean;
import com.almelix.patient.R;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 商品评价的界面
 */
public class Activity_GoodsAssess extends BaseActivity implements
		View.OnClickListener {

	private ListView mListView;
	private ImageView iv_assess_bank;

	private GoodsAssessAdapter mAdapter;

	/**
	 * Order id from the "id" extra; it is sent as the id query parameter of the details request.
	 */
	int id;
	MyOrderDetialsBean db = new MyOrderDetialsBean();
	List<ProductsBean> bean = new ArrayList<ProductsBean>();
	int goodsassessId;
	String productcode;
	String text;
	private TasckActivity tasckActivity;
	/**
	 * Evaluation texts, index-aligned with the products; getView shows an empty box for any index
	 * past its size.
	 */
	List<String> pingjia = new ArrayList<String>();
	/**
	 * "02" selects read-only mode in getView; pjId must not be null, since getView calls
	 * pjId.equals on it.
	 */
	String pjId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_assess);
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
		initDate();
		getOrderDetials();

	}

	private void initDate() {

		// getExtras must be non-null here; a missing "pjId" extra leaves pjId null, and getView
		// would then throw.
		id = getIntent().getExtras().getInt("id");
		pjId = getIntent().getExtras().getString("pjId");
		iv_assess_bank = (ImageView) findViewById(R.id.iv_assess_bank);
		mListView = (ListView) findViewById(R.id.lv_assess_list);
		iv_assess_bank.setOnClickListener(this);
		mListView.setDividerHeight(0);

	}

	// 获取订单详情的方法
	private void getOrderDetials() {

		// The uid and order id are appended to URL_get_order_detials, which must already hold a
		// query string, since the first added separator is "&".
		String url = AllStaticMessage.URL_get_order_detials + "&uid="
				+ AllStaticMessage.mUser.getUid() + "&" + "id=" + id;
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					if (response != null
							&& response.getString("Status").equals("true")) {
						JSONObject jsonObject = response
								.getJSONObject("Results");
						// db.fill parses the Results object; the products it yields become the
						// adapter's list.
						db.fill(jsonObject);
						bean = db.getProducts();

						if (mAdapter == null) {
							mAdapter = new GoodsAssessAdapter(Activity_GoodsAssess.this,
									bean);
							mListView.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
						// One evaluation per product, in order. A product without ProductEvaluation
						// throws and stops the loop.
						JSONArray eval = jsonObject.getJSONArray("Products");
						for (int i = 0; i < eval.length(); i++) {
							JSONObject js = eval.getJSONObject(i);
							JSONObject ss = js.getJSONObject("ProductEvaluation");
							pingjia.add(ss.getString("Content"));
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

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(Activity_GoodsAssess.this, "对不起,请稍后重试", 500)
						.show();
			}

		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_assess_bank:
			finish();
			break;

		default:
			break;
		}

	}

	// 商品评价的适配器
	public class GoodsAssessAdapter extends BaseAdapter {

		Context context;

		public List<ProductsBean> bean;

		public GoodsAssessAdapter(Context context, List<ProductsBean> bean) {
			super();
			this.context = context;
			this.bean = bean;
		}

		@Override
		public int getCount() {
			return bean.size();
		}

		@Override
		public Object getItem(int i) {
			return bean.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewGroup) {
			ViewHolder viewHolder = null;
			if (view == null) {
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.item_goods_assess, null);
				viewHolder.iv_myorder_detials_img = (ImageView) view
						.findViewById(R.id.iv_myorder_detials_img);
				viewHolder.tv_myorder_detials_name = (TextView) view
						.findViewById(R.id.tv_myorder_detials_name);
				viewHolder.tv_myorder_detials_oneprice = (TextView) view
						.findViewById(R.id.tv_myorder_detials_oneprice);
				viewHolder.tv_myorder_detials_number = (TextView) view
						.findViewById(R.id.tv_myorder_detials_number);
				viewHolder.tv_myorder_detials_zhe = (TextView) view
						.findViewById(R.id.tv_myorder_detials_zhe);
				viewHolder.et_assess_content = (EditText) view
						.findViewById(R.id.et_assess_content);
				viewHolder.rl_assess_commit = (RelativeLayout) view
						.findViewById(R.id.rl_assess_commit);
				viewHolder.tv_assess_commit = (TextView) view
						.findViewById(R.id.tv_assess_commit);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.tv_myorder_detials_name.setText(bean.get(i).getName());
			viewHolder.tv_myorder_detials_oneprice.setText("￥"
					+ bean.get(i).getSalesPrice());
			viewHolder.tv_myorder_detials_number.setText("x"
					+ bean.get(i).getQuantity() + "个");
			ImageLoader.getInstance().displayImage(bean.get(i).getImage(),
					viewHolder.iv_myorder_detials_img);
			// These globals are overwritten for each row bound, so they hold the order code and
			// amount of whichever row was drawn last.
			AllStaticMessage.order_number = bean.get(i).getOrderCode();
			AllStaticMessage.order_money = bean.get(i).getAmount();
			
			// 调整x精度
			DecimalFormat df = new DecimalFormat("######0.0");
			// 折率
			double zhelv = Double.valueOf(bean.get(i).getSalesPrice());
			// 原价
			double yuanjia = Double.valueOf(bean.get(i).getUnitPrice());
			// 比率
			double jb = (zhelv / yuanjia) * 10;
			viewHolder.tv_myorder_detials_zhe.setText(df.format(jb) + "折");

			// Read-only mode shows the stored text, disables the commit area, blocks typing with
			// TYPE_NULL and colours the commit text red.
			if (pjId.equals("02")) {
				viewHolder.et_assess_content.setText(i < pingjia.size() ? pingjia.get(i) : "");
				viewHolder.rl_assess_commit.setFocusable(false);
				viewHolder.rl_assess_commit.setEnabled(false);
				viewHolder.et_assess_content.setInputType(InputType.TYPE_NULL);
				viewHolder.tv_assess_commit.setTextColor(Color.RED);

			} else {
				// This branch only re-enables the commit area; it does not reset the input type or
				// text colour.
				viewHolder.rl_assess_commit.setFocusable(true);
				viewHolder.rl_assess_commit.setEnabled(true);

			}

			final ViewHolder holder = viewHolder;
			// text is a single field shared by all rows; the commit below reads its own row again.
			viewHolder.et_assess_content.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					text = holder.et_assess_content.getText().toString();
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

			// 评价订单:提交这一行的商品和内容
			viewHolder.rl_assess_commit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The row's order-item id, product code and text go into activity fields that
					// AddGoodsAssess reads, so they must be set before it is called.
					goodsassessId = bean.get(i).getId();
					productcode = bean.get(i).getProductCode();
					text = holder.et_assess_content.getText().toString();
					// Empty text sends nothing and only shows a toast.
					if (!TextUtils.isEmpty(text)) {
						AddGoodsAssess(holder);

					} else {
						Toast.makeText(Activity_GoodsAssess.this, "请输入评价内容！", 500)
								.show();
					}

				}
			});

			return view;
		}
	}

	class ViewHolder {
		private ImageView iv_myorder_detials_img;
		private TextView tv_myorder_detials_name, tv_myorder_detials_oneprice,
				tv_myorder_detials_number, tv_myorder_detials_zhe;
		EditText et_assess_content;
		RelativeLayout rl_assess_commit;
		TextView tv_assess_commit;
	}

	// 评价商品的方法
	private void AddGoodsAssess(final ViewHolder viewHolder) {
		// Sends the evaluation from goodsassessId, productcode and text, which the commit click
		// has just set. The holder passed in is the row to lock once the server replies.
		String url = AllStaticMessage.URL_add_goods_assess + "&";
		RequestParams params = new RequestParams();
		// The product code travels as "id" and the order-item id as "orderitemid".
		params.put("id", productcode);
		params.put("uid", AllStaticMessage.mUser.getUid());
		params.put("Username", AllStaticMessage.mUser.getName());
		params.put("content", text);
		params.put("orderitemid", goodsassessId);
		HttpUtil.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {

				super.onSuccess(statusCode, headers, response);
				try {

					// Only Status "true" locks the row; any other status leaves it editable with
					// no message.
					if (response != null
							&& response.getString("Status").equals("true")) {

						Toast.makeText(Activity_GoodsAssess.this, "评价成功", Toast.LENGTH_SHORT)
								.show();
						// On success the row's commit area is locked the same way as in the pjId
						// "02" branch.
						viewHolder.tv_assess_commit.setTextColor(Color.RED);
						viewHolder.rl_assess_commit.setFocusable(false);
						viewHolder.rl_assess_commit.setEnabled(false);

						viewHolder.et_assess_content.setInputType(InputType.TYPE_NULL);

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

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(Activity_GoodsAssess.this, "对不起,请稍后重试", 500)
						.show();
			}

		});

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
