/*
 * Shows the shared cart Cart.theCart as an editable list, fetches the user's address to set
 * recipient and postage, and submits ticked items as an order. onCreate marks items still at state
 * 0 as 1 or 2, depending on the "state" extra. initData then binds the views and builds
 * MyListAdapter from getData, which copies each CartItem into a string map. Row taps toggle an
 * item between states 1 and 2, the plus and minus buttons change its count, and each change calls
 * refreshBottom to redraw the totals. Submitting needs an address and a nonzero count; commitOrder
 * then sends the state-2 items, removes them on success and opens the payment screen, whose result
 * closes this page.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.AddressListBean;
import com.almelix.bean.Cart;
import com.almelix.bean.CartItem;
import com.almelix.bean.CommitOrder;
import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Cart extends BaseActivity implements View.OnClickListener{
	ListView mListView;
	private Button btn_to_submit;
	private Intent mIntent;
	private LinearLayout ll_address_result;
	private TextView tv_address;
	private TextView tv_total_price;
	private MyListAdapter mAdapter;
	private ImageView login_back;
	/**
	 * Id of the chosen address, sent as addressId by commitOrder; it stays 0 until
	 * getUserDefaultAddress or the address screen sets it.
	 */
	int dzId = 0;
	private TasckActivity tasckActivity;
	private TextView tv_people;
	private TextView tv_phone;
	private TextView tv_cart_jian;
	private TextView tv_total_price1;
	private TextView tv_qingkong;
	private TextView tv_car_yunfei;
	/**
	 * zhelu, spId and spNum are overwritten by MyListAdapter.getView for each row it binds, so
	 * they hold the values of the last bound row.
	 */
	float zhelu;
	public int spId;
	public int spNum;
	/**
	 * Address list from the last successful getUserDefaultAddress; its size decides whether the
	 * address bar opens the management screen or the setup screen.
	 */
	List<AddressListBean> bean = new ArrayList<AddressListBean>();
	/**
	 * The "state" extra from the starting Intent, 0 if absent; onCreate only tells the value 1
	 * apart from the rest.
	 */
	private int state;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cart);
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
		state = getIntent().getIntExtra("state", 0);
		//判断如果从对应的页面进来的话--所有的购物车购物项--设置状态
		if(state == 1){
			for (int i = 0; i < Cart.theCart.items.size(); i++) {
				if(Cart.theCart.items.get(i).getState()==0){
					Cart.theCart.items.get(i).setState(1);
				}
			}
		}else{
			for (int i = 0; i < Cart.theCart.items.size(); i++) {
				if(Cart.theCart.items.get(i).getState()==0){
					Cart.theCart.items.get(i).setState(2);
				}
			}
		}
		// The states must be set before initData, because getData copies each item's state into
		// the row maps at that point; the address request then runs asynchronously and redraws the
		// totals when it answers.
		initData();
		getUserDefaultAddress();

	}

	/**
	 * Binds the views and click handlers, draws the totals and builds the list. The address text
	 * starts as the placeholder that the submit check compares against, and it keeps that text
	 * until an address is loaded.
	 */
	private void initData() {
		tv_car_yunfei = (TextView) findViewById(R.id.tv_car_yunfei);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_people = (TextView)findViewById(R.id.tv_people);
		login_back = (ImageView)findViewById(R.id.login_back);
		login_back.setOnClickListener(this);
		btn_to_submit = (Button)findViewById(R.id.btn_to_submit);
		btn_to_submit.setOnClickListener(this);
		ll_address_result = (LinearLayout)findViewById(R.id.ll_address_result);
		tv_qingkong = (TextView) findViewById(R.id.tv_qingkong);
		tv_qingkong.setOnClickListener(this);
		ll_address_result.setOnClickListener(this);
		tv_total_price = (TextView)findViewById(R.id.tv_total_price);
		tv_total_price1 = (TextView)findViewById(R.id.tv_total_price1);
		mListView = (ListView)findViewById(R.id.lv_cart_list);
		tv_cart_jian = (TextView) findViewById(R.id.tv_cart_jian);
		refreshBottom();
		mAdapter = new MyListAdapter(this, getData());
		mListView.setAdapter(mAdapter);
		tv_address.setText("请设置收货地址");

	}

	/**
	 * Copies each CartItem into a map of strings keyed count, name, discount, orgin, zhe, id, img,
	 * spNum and state, which MyListAdapter parses back to numbers. Both count and spNum come from
	 * the buy count. An empty cart gives an empty list.
	 */
	private List<Map<String, String>> getData() {
		List<Map<String, String>> products = new ArrayList<Map<String, String>>();
		Map<String, String> product = null;

		for (CartItem item : Cart.theCart.items) {
			product = new HashMap<String, String>();
			String name1 = item.product_name;// 商品名字
			int buyCount = item.buy_count; //购买个数
			double price1 = item.product_discount_price;//折后的各个价格
			double price2 = item.product_orgin_price;//初始价格
			double zheyue = item.product_zhe_price;//折扣价
			int spId  =  item.product_id;//商品ID
			int spNum  =  item.getBuy_count();//商品数
			Log.d("123",spId+"idzzzzzzzzzzzzzzzzzzzzzzzz");
			String url = item.product_iamge;// 商品图片

			product.put("count", buyCount + "");
			product.put("name", name1);
			product.put("discount", price1 + "");// 折后价
			product.put("orgin", price2 + "");// 初始价
			product.put("zhe", zheyue + "");// 折扣
			product.put("id", spId +"");//商品ID
			product.put("img", url);// 商品图片地址
			product.put("spNum", spNum+""); //商品数
			product.put("state", item.state+"");
			products.add(product);
		}
		return products;
	}
	
	/**
	 * Request code 0 is the address management screen, 9 the address setup screen, and
	 * R.layout.activity_order_pay the payment screen started by commitOrder; only RESULT_OK
	 * results are handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==RESULT_OK){

			switch (requestCode) {
				case 0:{
					// With a returned address, its postage goes into the cart and refreshBottom
					// shows the new totals; with no data, the default address is fetched again.
					if(data!=null){
					Bundle bundle= data.getExtras();
					String people= bundle.getString("people");
					dzId = bundle.getInt("id");
					String address = bundle.getString("address");
					String phone = bundle.getString("phone");
					double  postage = bundle.getDouble("postage");
					tv_address.setText(address);
					tv_phone.setText(phone);
					tv_people.setText(people);
					Cart.theCart.setAddressPostage(postage);
					refreshBottom();
					}else{
						getUserDefaultAddress();
					}
				}
				break;
				case 9:{
					if(data!=null ){
						getUserDefaultAddress();
					}
				}
				break;
				// After payment the tab host is moved to page 3, 2 and this page closes; the case
				// then runs on into default, which does nothing.
				case R.layout.activity_order_pay:{
					TabHostActivity.ShowPage(3, 2);
					finish();
				}
				default:
					break;
			}
			
			

		}
	}

	/**
	 * Dispatches on the clicked view's id: back, clear, address bar and submit.
	 */
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.login_back:{
				finish();
			}
			break;
			case R.id.tv_qingkong: {

				AlertDialog.Builder builder=new AlertDialog.Builder(this);

				builder.setTitle("确定清空吗？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								// Clearing the cart alone does not redraw the rows, so the
								// adapter's own list is cleared and notified too; if no adapter
								// exists yet, one is built from the now empty cart.
								Cart.theCart.items.clear();
								if (mAdapter == null) {
									mAdapter = new MyListAdapter(
											Activity_Cart.this, getData());
									mListView.setAdapter(mAdapter);
								} else {
									mAdapter.list.clear();
									mAdapter.notifyDataSetChanged();
								}
								refreshBottom();
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
			}
			break;
			
			case R.id.ll_address_result:{
				// With saved addresses, the management screen lets the user choose one (request
				// code 0). With none, add_address is set to "2" before opening the setup screen
				// (request code 9).
				if(bean.size()!=0){
					mIntent = new Intent(Activity_Cart.this, Activity_AddrMngmt.class);
					startActivityForResult(mIntent, 0);
				}else{
					AllStaticMessage.add_address = "2";
					mIntent = new Intent(Activity_Cart.this, Activity_AddressSetup.class);
					startActivityForResult(mIntent, 9);
				}
			}
			break;

			case R.id.btn_to_submit:{
				// paystatus is set to 2 whenever submit is pressed, even if a check below stops
				// the order.
				AllStaticMessage.paystatus = 2;
				// This array of ticked items, with keys aa, bb and cc, is only written to the log;
				// commitOrder builds the array it sends.
				JSONArray jsonarray = new JSONArray();
				for (int i = 0; i < Cart.theCart.items.size(); i++) {
					if(Cart.theCart.items.get(i).getState() == 2){
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("aa", Cart.theCart.items.get(i).getBuy_count());
							jsonObject.put("bb", Cart.theCart.items.get(i).getProduct_id());
							jsonObject.put("cc", Cart.theCart.items.get(i).getProduct_discount_price());
							jsonarray.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				Log.i("data", jsonarray.toString());
				// The address check relies on the placeholder text. The count check uses
				// Cart.theCart.getCount(true), the same figure that refreshBottom shows.
				if(tv_address.getText().equals("请设置收货地址")){
					AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
					dBuilder.setTitle("提示");
					dBuilder.setMessage("填写收货地址");
					dBuilder.setPositiveButton("ok", null).show();
				}else if(Cart.theCart.getCount(true)==0){
					AlertDialog.Builder dBuilder = new AlertDialog.Builder(this);
					dBuilder.setTitle("提示");
					dBuilder.setMessage("请勾选需要的商品");
					dBuilder.setPositiveButton("ok", null).show();
				}else{
					try {
						commitOrder();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			break;
		}
	}

	/**
	 * Requests page 1 of the user's addresses, with the params appended to the query string. On
	 * success it shows the default address, or else the first one, storing its id in dzId and
	 * AllStaticMessage.position and its postage in the cart.
	 */
	private  void getUserDefaultAddress(){
		RequestParams params = new RequestParams();
		params.put("uid", AllStaticMessage.mUser.getUid());
		params.put("page","1");
		String query = AllStaticMessage.URL_get_address_list +"&"+ params;
		HttpUtil.get(query, this, null, new JsonHttpResponseHandler(){

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response != null) {
						if (response.getString("Status").equals("true")) {
							String add = response.getJSONArray("Results").toString();
							Log.d("123",add.toString()+"add.toString()");
							bean = MyTools.getListFromJSON(AddressListBean.class, add);
							// Collects the addresses whose isDefault is 0; if that count equals
							// the list size, none is marked default.
							JSONArray jsonarray = new JSONArray();
							if(bean.size()!=0){
								for (int i = 0; i < bean.size(); i++) {
									if(bean.get(i).getIsDefault()==0){
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("id", bean.get(i).getId());
										jsonarray.put(jsonObject);
									}
								}
								Log.d("123",jsonarray.length()+"         jsonarray.length()");
								Log.d("123",bean.size()+"         bean.size()");
								if(jsonarray.length() == bean.size()){//没有默认地址
									// With no default the first address is used: three addresses
									// all with isDefault 0 give a count of 3, equal to the size,
									// so index 0 is picked.
									tv_address.setText(bean.get(0).getAddress());
									tv_phone.setText(bean.get(0).getPhone());
									tv_people.setText(bean.get(0).getContact());
									dzId = bean.get(0).getId(); //地址id
									double  postage = bean.get(0).getPostage(); //运费;
									Cart.theCart.setAddressPostage(postage);
									AllStaticMessage.position = bean.get(0).getId();
								}else{
									// Every address with isDefault 1 is applied in turn, so if
									// several are marked, the last one wins.
									for (int i = 0; i < bean.size(); i++) {
										if(bean.get(i).getIsDefault() == 1){
											tv_address.setText(bean.get(i).getAddress());
											tv_phone.setText(bean.get(i).getPhone());
											tv_people.setText(bean.get(i).getContact());
											dzId = bean.get(i).getId(); //地址id
											double  postage = bean.get(i).getPostage(); //运费;
											Cart.theCart.setAddressPostage(postage);
											AllStaticMessage.position = bean.get(i).getId();
										}
									}

								}
							}else{
								// An empty list restores the placeholder, which blocks submitting.
								tv_address.setText("请设置收货地址");
								tv_phone.setText("");
								tv_people.setText("");
							}

							// Runs for every true response, so the postage just stored shows in
							// the totals.
							refreshBottom();
						} else {
							// A false Status shows the server's Results text instead.
							Toast.makeText(Activity_Cart.this,
									response.getString("Results"), 500).show();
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
				// A failure only shows a retry message; the address fields keep their current
				// text.
				Toast.makeText(Activity_Cart.this, "对不起,请稍后重试", 500).show();
			}
			
			
			
		});
	}
	
	/**
	 * Integer and fraction parts of the last total drawn by refreshBottom.
	 */
	double dou = 0;
	String douu = "00";
	/**
	 * Shows the count, the total split into integer and fraction parts, and the postage. The total
	 * comes from String.valueOf of the double, so 12.5 gives "￥ 12." and "5", and 30.0 gives "30."
	 * and "0"; no rounding to two digits happens here.
	 */
	void refreshBottom(){
		int count = Cart.theCart.getCount(true);
		String wholeStr = "共 "+count+" 件";
		tv_cart_jian.setText(wholeStr);
		
		String str = String.valueOf(Cart.theCart.getAmount(true));
		String[] priceParts = str.split("\\.");
		dou=Double.valueOf(priceParts[0].toString());
		douu = priceParts[1].toString();
		tv_total_price.setText("￥ "+priceParts[0].toString()+".");
		tv_total_price1.setText(priceParts[1]);
		tv_car_yunfei.setText("￥"+Cart.theCart.getPostage()+")");
	}

	/**
	 * Builds one entry per state-2 item, with amount as count times discount price (3 at 12.5
	 * gives 37.5), and wraps them with uid, both cart amounts, postage and dzId. The whole object
	 * goes as the data parameter of a GET request; a JSONException from the outer puts passes to
	 * the caller.
	 */
	private void commitOrder() throws JSONException {
		JSONArray jsonarray = new JSONArray();
		for (int i = 0; i < Cart.theCart.items.size(); i++) {
			if(Cart.theCart.items.get(i).getState() == 2){
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("quantity", Cart.theCart.items.get(i).getBuy_count());
					jsonObject.put("productId", Cart.theCart.items.get(i).getProduct_id());
					jsonObject.put("totalamount", Cart.theCart.items.get(i).getProduct_discount_price());
					jsonObject.put("discountrate", Cart.theCart.items.get(i).product_zhe_price);
					jsonObject.put("amount", Cart.theCart.items.get(i).getBuy_count()*Cart.theCart.items.get(i).getProduct_discount_price());
					jsonarray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("uid",AllStaticMessage.mUser.getUid());
		jsonObject.put("totalAmount", Cart.theCart.getAmount(true));
		jsonObject.put("amount", Cart.theCart.getAmount(false));
		jsonObject.put("postage", Cart.theCart.getPostage());
		jsonObject.put("addressId", dzId);
		jsonObject.put("orderProducts", jsonarray);
		
		RequestParams params = new RequestParams();
		params.put("data",jsonObject);
		String query = AllStaticMessage.URL_commit_order + "&";
		HttpUtil.get(query,  params, new JsonHttpResponseHandler()
		{

			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response != null) {
						
						if (response.getString("Status").equals("true")) {
							// The ordered (ticked) items leave the cart and the rows are rebuilt.
							for (int i = Cart.theCart.items.size() - 1; i >= 0; i--) {
								if (Cart.theCart.items.get(i).getState() == 2) {
									Cart.theCart.items.remove(i);
								}
							}
							// A new adapter is built rather than notifying the old one, since the
							// old adapter holds maps copied before the removal.
							mAdapter = new MyListAdapter(Activity_Cart.this, getData());
							mListView.setAdapter(mAdapter);
							refreshBottom();
							JSONObject jObject = response.getJSONObject("Results");
							Log.d("123", jObject.toString());
							Gson gson = new Gson();
							// Results is read into CommitOrder, whose fields go to the payment
							// screen; its request code lets onActivityResult close this page after
							// payment.
							CommitOrder co = gson.fromJson(jObject.toString(), new TypeToken<CommitOrder>(){}.getType());
							
							mIntent = new Intent();
							mIntent.putExtra("order", "02");
							mIntent.putExtra("Tip", co.getTip());
							mIntent.putExtra("OrderState", co.getOrderState());
							mIntent.putExtra("Id", co.getId());
							mIntent.putExtra("PayComment", co.getPayComment());
							mIntent.putExtra("OrderNo", co.getOrderNo());
							mIntent.putExtra("Price", co.getPrice());
							mIntent.putExtra("order_id", co.getId());
							mIntent.setClass(Activity_Cart.this, Activity_Order_PayActivity.class);
							startActivityForResult(mIntent, R.layout.activity_order_pay);
														
						} else {
							// On a false Status the cart is left untouched and the server's
							// Results text is shown.
							Toast.makeText(Activity_Cart.this,
									response.getString("Results"), 0).show();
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
				Toast.makeText(Activity_Cart.this, "对不起,请稍后重试", 500).show();
			}
			
			
			
		});
	}
	
	
	/**
	 * Binds the maps from getData to rows and edits Cart.theCart directly from the row buttons,
	 * writing each change back into the map so that a rebound row shows it.
	 */
	public class MyListAdapter extends BaseAdapter {
		List<Map<String, String>> list;
		Context ctx;
		DisplayImageOptions options;

		public MyListAdapter(Context ctx, List<Map<String, String>> list) {
			this.ctx = ctx;
			this.list = list;
			options = MyTools.createOptions(R.drawable.icon);
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int i) {

			return list.get(i);
		}

		/**
		 * Row ids are just positions.
		 */
		public long getItemId(int i) {
			return i;
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// A new holder is built on each call but is used only when no view is recycled; a
			// recycled view brings its own holder through its tag.
			AppItem appItem = new AppItem();
			View v = null;
			if (convertView == null) {
				v = LayoutInflater.from(ctx).inflate(R.layout.item_main_list_product_editable, null);
				appItem.tv_car_bnum = (TextView)v.findViewById(R.id.tv_car_number);
				appItem.product_img = (ImageView) v.findViewById(R.id.product_item_img);
				appItem.product_name = (TextView) v.findViewById(R.id.product_item_name);
				appItem.product_price = (TextView) v.findViewById(R.id.product_item_price);
				appItem.product_item_price1 =  (TextView) v.findViewById(R.id.product_item_price1);
				appItem.product_weight = (TextView) v.findViewById(R.id.product_item_weight);
				appItem.tv_shoplist_jiaobiao= (TextView) v.findViewById(R.id.tv_shoplist_jiaobiao);
				appItem.tv_cart_zhe = (TextView) v.findViewById(R.id.tv_cart_zhe);
				appItem.tv_car_bnum = (TextView) v.findViewById(R.id.tv_car_number);
				appItem.tv_car_jian = (ImageView) v.findViewById(R.id.tv_car_jian);
				appItem.tv_car_add = (ImageView)v.findViewById(R.id.tv_car_add);
				appItem.iv_xuanzhong = (ImageView)v.findViewById(R.id.iv_xuanzhong);
				v.setTag(appItem);
			} else {
				v = convertView;
				appItem = (AppItem)v.getTag();
			}
			Map<String, String> product = list.get(position);
			String name1 = product.get("name");

			int buyCount = Integer.valueOf(product.get("count"));
			float price2 = Float.valueOf(product.get("orgin"));
			float price1 = Float.valueOf(product.get("discount"));
			// Formatting with two decimals in Locale.US keeps the dot as separator, so 9.9 becomes
			// "9.90" and shows as "9." and "90".
			String[] priceParts = String.format(Locale.US, "%.2f", price1).split("\\.");
			appItem.product_id = Integer.parseInt(product.get("id"));//商品ID
			appItem.product_price.setText("￥:"+Integer.parseInt(priceParts[0])+".");
			appItem.product_item_price1.setText(priceParts[1].toString());
			zhelu = Float.valueOf(product.get("zhe"));
			spId   = Integer.valueOf(product.get("id"));
			String url = product.get("img");// 商品图片地址
			spNum  =  Integer.valueOf(product.get("spNum"));

			ImageLoader.getInstance().displayImage(url, appItem.product_img);
			appItem.product_name.setText(name1);
			DecimalFormat df = new DecimalFormat("######0.0");
			float jb;
			// The discount label is zhe over orgin times ten: 8.0 over 10.0 gives 8.0折.
			jb = zhelu/price2*10;
			
			appItem.tv_cart_zhe.setText(df.format(jb)+"折");
			appItem.tv_car_bnum.setText(buyCount+ "");
			AllStaticMessage.jishu = buyCount;
			// A recycled row may show another item's icon, so both states are set here.
			if(Integer.parseInt(product.get("state"))==2){
				appItem.iv_xuanzhong.setImageResource(R.drawable.iconfont_xuanzhong);
			}else{
				appItem.iv_xuanzhong.setImageResource(R.drawable.iconfont_weixuanzhong);
			}
			
			// The tag is set again with the holder whose product_id now belongs to this position,
			// so the listeners act on the current item.
			v.setTag(appItem);
			// Tapping the row moves state 1 to 2 and any other state, 0 included, to 1, swapping
			// the icon to match. The new state goes into the map and the totals are redrawn.
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppItem appItem = (AppItem) v.getTag();
					
					CartItem item =  Cart.theCart.getProductItem(appItem.product_id);
					if(item.getState()==1){
						item.setState(2);
						appItem.iv_xuanzhong.setImageResource(R.drawable.iconfont_xuanzhong);
					}else{
						appItem.iv_xuanzhong.setImageResource(R.drawable.iconfont_weixuanzhong);
						item.setState(1);
					}
					product.put("state", Integer.toString(item.getState()));
					refreshBottom();
				}
			});
			appItem.tv_car_jian.setTag(appItem);
			appItem.tv_car_jian.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppItem app = (AppItem) v.getTag();
					// addProduct returns the new count, which updates this row's label and the
					// adapter's map, so a rebound row shows it too.
					int cnt = Cart.theCart.addProduct(app.product_id, -1);
					product.put("count", Integer.toString(cnt));
					app.tv_car_bnum.setText(Integer
							.toString(cnt));
					refreshBottom();
				}
			});
			appItem.tv_car_add.setTag(appItem);
			appItem.tv_car_add.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AppItem app = (AppItem) v.getTag();
					// Adds one through the cart; like the minus button, it stores and shows the
					// count that addProduct returns.
					int cnt = Cart.theCart.addProduct(app.product_id, 1);
					product.put("count", Integer.toString(cnt));
					app.tv_car_bnum.setText(Integer
							.toString(cnt));
					refreshBottom();
				}
			});
			
			// The count label is written again from AllStaticMessage.jishu, which was set to this
			// row's buyCount above.
			appItem.tv_car_bnum.setText(AllStaticMessage.jishu+"");
			return v;

		}

		/**
		 * View holder kept in each row's tag; product_id is refreshed on every bind, so the click
		 * handlers act on the row's current item.
		 */
		class AppItem {
			ImageView product_img;
			TextView product_name;
			TextView product_price;
			TextView product_item_price1;
			TextView tv_shoplist_jiaobiao;
			TextView tv_cart_zhe;
			TextView product_weight;
			TextView tv_car_bnum;
			Integer product_id; //购物车条目的产品Id
			ImageView tv_car_jian;
			ImageView tv_car_add;
			ImageView iv_xuanzhong;
		}

	}
}
