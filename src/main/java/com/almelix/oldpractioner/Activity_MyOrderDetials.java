/*
 * Loads one order by the integer id passed in the starting intent and shows its products, delivery
 * address, phone, contact and total. onCreate binds the views and then sends the request. A
 * response with Status "true" fills MyOrderDetialsBean from Results, and the screen reads its
 * values from that bean. The pay button is visible only for one status value and opens
 * Activity_Order_PayActivity. A RESULT_OK returned from payment is passed to this screen's caller
 * and the screen closes.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.adapter.OrderDetialsListAdapter;
import com.almelix.bean.MyOrderDetialsBean;
import com.almelix.bean.ProductsBean;
import com.almelix.patient.R;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_MyOrderDetials   extends BaseActivity implements View.OnClickListener{

	private TasckActivity tasckActivity;
	private ImageView im_myorder_detials_back;
	private TextView tv_myorder_detials_address,tv_myorder_detials_phone,tv_myorder_detials_people;
	private TextView tv_myorder_detials_amount,tv_myorder_detials_utit;
	private Button btn_myorder_detials_ok;
	private OrderDetialsListAdapter mAdapter;
	ListView mListView;
	Intent intent;
	/**
	 * Read from the "id" int extra in initData, so the starting intent must carry extras.
	 */
	int id;
	/**
	 * Filled from the detail response; the pay button later reads its id and status.
	 */
	MyOrderDetialsBean db=new MyOrderDetialsBean();
	List<ProductsBean> bean=new ArrayList<ProductsBean>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder_detials);
		tasckActivity=new TasckActivity();
		tasckActivity.addFirstActivity(this);
		initData();
		// Must follow initData, because the request uses id and the handler writes to the bound
		// views.
		getOrderDetials();
	}

	private void initData() {
		intent=new Intent();
		id=getIntent().getExtras().getInt("id");
		im_myorder_detials_back=(ImageView)findViewById(R.id.im_myorder_detials_back);
		im_myorder_detials_back.setOnClickListener(this);
		tv_myorder_detials_address=(TextView)findViewById(R.id.tv_myorder_detials_address);
		tv_myorder_detials_phone=(TextView)findViewById(R.id.tv_myorder_detials_phone);
		tv_myorder_detials_people=(TextView)findViewById(R.id.tv_myorder_detials_people);
		tv_myorder_detials_amount=(TextView)findViewById(R.id.tv_myorder_detials_amount);
		btn_myorder_detials_ok=(Button)findViewById(R.id.btn_myorder_detials_ok);
		btn_myorder_detials_ok.setOnClickListener(this);
		tv_myorder_detials_utit=(TextView)findViewById(R.id.tv_myorder_detials_utit);
		mListView=(ListView)findViewById(R.id.order_detials_list);
		mListView.setDividerHeight(0);
	}
	
	private void getOrderDetials() {
		String url=AllStaticMessage.URL_get_order_detials+"&uid="+AllStaticMessage.mUser.getUid()+"&id="+id;
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				 try {
					if(response!=null){
						if(response.getString("Status").equals("true")){
							JSONObject jsonObject=response.getJSONObject("Results");
							Log.d("123", jsonObject.toString());
							Gson gson = new Gson();
							// The bean parses Results itself, and the product list is taken from
							// it for the adapter, which is created on the first response.
							db.fill(jsonObject);
							bean=db.getProducts();
							if(mAdapter==null){
								mAdapter=new OrderDetialsListAdapter(Activity_MyOrderDetials.this, bean);
								mListView.setAdapter(mAdapter);
							}else{
								mAdapter.notifyDataSetChanged();
							}
							// The pay button is shown only when the status matches the one payable
							// status text, ignoring case.
							btn_myorder_detials_ok.setVisibility(db.getStatus().equalsIgnoreCase("待支付")?View.VISIBLE:View.GONE);
							tv_myorder_detials_address.setText(db.getAddress().getAddress());
							tv_myorder_detials_phone.setText(db.getAddress().getPhone());
							tv_myorder_detials_people.setText(db.getAddress().getContact());
							tv_myorder_detials_amount.setText("￥："+db.getAmount());
							// The count is the number of product entries; for example, three
							// products give "共3件，总额".
							tv_myorder_detials_utit.setText("共"+bean.size()+"件，总额");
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
				// Only transport failures show this retry toast; a response whose Status is not
				// "true" leaves the screen blank and shows nothing.
				Toast.makeText(Activity_MyOrderDetials.this, "对不起,请稍后重试", 500).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_myorder_detials_back:
			finish();
			break;
		case R.id.btn_myorder_detials_ok://支付
			// The global pay status is set to 1 before payment opens, and both the "status" and
			// "order_id" extras carry the order id. The request code is the payment layout's
			// resource id, which onActivityResult matches.
			AllStaticMessage.paystatus=1;
			intent.setClass(this, Activity_Order_PayActivity.class);
			intent.putExtra("status", db.getId());
			intent.putExtra("order_id", db.getId());
			startActivityForResult(intent, R.layout.activity_order_pay);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from payment sends RESULT_OK back and closes this screen; any
		// other result keeps it open.
		if (requestCode==R.layout.activity_order_pay&&resultCode==RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}
}
