/*
 * Shows one product's detail page and lets the user buy it or add it to a cart shared across the
 * app. onCreate reads the product id from the launching intent, and for some entry kinds also its
 * name, prices and image. getData then fetches the full details from the server and loads the
 * returned description URL into a web view. Quantity is kept as text in commodity_amount; the buy
 * and add actions merge that count into Cart.theCart by product id or append a new item. Actions
 * that need a login open LoginActivity with a request code, and onActivityResult replays the
 * matching action once login returns RESULT_OK.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.Cart;
import com.almelix.bean.CartItem;
import com.almelix.bean.CommodityDetailsData;
import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.tools.OneShare;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener; initData registers it on every clickable view, and
 * onClick dispatches by view id.
 */
public class Activity_ProductDetials extends BaseActivity implements
		View.OnClickListener {
	
	private ImageView iv_shar_detils;
	private ImageView login_back;
	private ImageView btn_reduce;
	private ImageView btn_add;
	private ImageView cart;
	private TextView commodity_amount;
	private Button btn_buy;
	private Button btn_add_to_cart;
	private WebView mWebView;
	private TextView product_details_number;
	/**
	 * Registered with this activity in onCreate and released in onDestroy.
	 */
	private TasckActivity tasckActivity;
	/**
	 * One CartItem per page instance: each append overwrites its fields and then passes the same
	 * object to addProduct.
	 */
	CartItem cartItem = new CartItem();
	/**
	 * Product fields are first filled from intent extras, then overwritten by the server response
	 * in getData; the cart actions copy whatever values they hold at click time.
	 */
	int id;
	String hot;
	String name;
	double UnitPrice;
	double MemberPrice;
	double DiscountPrice;
	String	img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_details);
		// initData runs before getData so mWebView exists when the response arrives, and before
		// any click reads commodity_amount.
		tasckActivity=new TasckActivity();
		tasckActivity.addFirstActivity(this);
		initData();
		
		Bundle bd = getIntent().getExtras();
		// hot selects which extras are read: "1" and "2" read id, name, prices and image, while
		// "3" and "4" read only the id. Any other value sends no request and leaves id at 0.
		hot =bd.getString("hot");
		
		if(hot.equals("2")){
			if (bd != null) {

				id = bd.getInt("id");
				name=bd.getString("name");
				UnitPrice=bd.getDouble("UnitPrice");
				MemberPrice=bd.getDouble("MemberPrice");
				DiscountPrice=bd.getDouble("DiscountPrice");
				img=bd.getString("img");
			}
			// The id is sent as text; e.g. id 15 becomes "15" and ends the request URL as
			// "&id=15".
			getData(id+"");
		}else if(hot.equals("1")){
			if (bd != null) {
				id = bd.getInt("id");
				name=bd.getString("name");
				UnitPrice=bd.getDouble("UnitPrice");
				MemberPrice=bd.getDouble("MemberPrice");
				DiscountPrice=bd.getDouble("DiscountPrice");
				img=bd.getString("img");
			}
			getData(id+"");
		}else if(hot.equals("3")){
			if (bd != null) {
				id = bd.getInt("id");
			}
			getData(id+"");
		}
		else if(hot.equals("4")){
			if (bd != null) {
				id = bd.getInt("id");
			}
			getData(id+"");
		}
		
	}
	/**
	 * Image from the server response, passed to OneShare; null until getData succeeds.
	 */
	String sharImg;
	/**
	 * Appends "&id=" plus the id to the details URL and requests it. The response is used only
	 * when its Status is the string "true"; Results is then mapped to CommodityDetailsData, its
	 * fields replace the product fields, and its description is loaded as a URL. On failure the
	 * fields keep the values from the extras.
	 */
	private void getData(String id) {
		String url = AllStaticMessage.URL_commodity_details+"&id="+id;
		HttpUtil.get(url, this, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				
				
				super.onSuccess(statusCode, headers, response);
				if (response != null) {
					try {
						// A missing Status or Results key throws JSONException, which is printed
						// and skipped, so the web view stays empty.
						if (response.getString("Status").equals("true")) {
						
							JSONObject jsonObject=response.getJSONObject("Results");
							Log.d("123",jsonObject.toString());
							Gson gson = new Gson();// 创建Gson对象.
							
							CommodityDetailsData cd = gson.fromJson(
									jsonObject.toString(), new TypeToken<CommodityDetailsData>() {
									}.getType());
							// The description holds a URL, not text: it is both loaded into the
							// web view and used as the share link.
							strurl=cd.getDescription();
							
							titlename=cd.getName();
							sharImg=cd.getImage();
						
							name=cd.getName();
							UnitPrice=cd.getUnitPrice();
							MemberPrice=cd.getMemberPrice();
							DiscountPrice=cd.getDiscountPrice();
							img=cd.getImage();
							
							mWebView.loadUrl(strurl);
						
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
			}

		});
	}
	/**
	 * strurl and titlename stay null until getData succeeds, and the share action reads them as
	 * they are.
	 */
	String strurl;
	String titlename;

	/**
	 * Looks up every view and sets this activity as the click listener; intent is created here so
	 * the back button's setClass has an object to use.
	 */
	private void initData() {
		intent = new Intent();
		mWebView=(WebView) findViewById(R.id.webview);
		MyTools.webviewRegister(mWebView);
		login_back = (ImageView) this.findViewById(R.id.login_back);
		login_back.setOnClickListener(this);
		cart = (ImageView) this.findViewById(R.id.cart);
		cart.setOnClickListener(this);
		btn_buy = (Button) this.findViewById(R.id.btn_buy);
		btn_buy.setOnClickListener(this);
		btn_add_to_cart = (Button) this.findViewById(R.id.btn_add_to_cart);
		btn_add_to_cart.setOnClickListener(this);
		commodity_amount = (TextView) this.findViewById(R.id.commodity_amount);
		btn_reduce = (ImageView) this.findViewById(R.id.btn_reduce);
		btn_reduce.setOnClickListener(this);
		btn_add = (ImageView) this.findViewById(R.id.btn_add);
		btn_add.setOnClickListener(this);
		product_details_number= (TextView) findViewById(R.id.product_details_number);
		iv_shar_detils= (ImageView) findViewById(R.id.iv_shar_detils);
		iv_shar_detils.setOnClickListener(this);
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the field after exitFirstActivity makes a second call do nothing.
		if(tasckActivity!=null){
			tasckActivity.exitFirstActivity(this);
			tasckActivity=null;
		}
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Recomputed on every onStart, so returning from the cart screen refreshes the badge. For
		// example, counts 60 and 45 give 105, shown as "99+"; a total of 0 hides the badge.
		int totalBuynum = 0;
		if(Cart.theCart.items.size()!=0){
			for(int i = 0; i < Cart.theCart.items.size(); i++){
				totalBuynum += Cart.theCart.items.get(i).buy_count;
			}
		}
		if(totalBuynum>0){
			product_details_number.setVisibility(View.VISIBLE);
		} else {
			product_details_number.setVisibility(View.GONE);
		}
		String str_totalBuynum = totalBuynum + "";
		if(totalBuynum>99){
			str_totalBuynum = "99+";
		}
		product_details_number.setText(str_totalBuynum);
	}
	Intent intent;

	@Override
	public void onClick(View v) {
	// Every click first parses the quantity text, so this text must always hold an integer; the
	// reduce and add buttons keep it one.
	int count=Integer.valueOf(commodity_amount.getText().toString());
		switch (v.getId()) {

		case R.id.login_back:
			// Only finish() takes effect here; the page closes and the previous screen shows
			// again.
			intent.setClass(this, Activity_ShangCheng.class);
			finish();
			break;
		case R.id.iv_shar_detils:
			// Sharing needs a login; without one, request code 7 makes onActivityResult share
			// after login succeeds.
			if (AllStaticMessage.loginFlag) {
				OneShare.share(
						this,
						"中医宝分享",
						titlename,
						sharImg,
						strurl,
						returnDialog());
			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent, 7);
			}
			
			break;
		case R.id.cart:
			if (AllStaticMessage.loginFlag) {
				intent=new Intent(this,Activity_Cart.class);
				// The request code here is the layout id, which onActivityResult has no case for,
				// so the cart's result is not acted on.
				startActivityForResult(intent, R.layout.activity_cart);	
					

			} else {
				intent = new Intent(this, LoginActivity.class);
				startActivityForResult(intent,6);
			}		
			break;
		case R.id.btn_reduce:
			// The quantity never drops below 1: 3 becomes 2, while 1 stays 1.
			if (count - 1 > 0) {
				commodity_amount.setText(String.valueOf(count - 1));
			} else {
				commodity_amount.setText("1");
			}
			break;
		case R.id.btn_add:
			// Adding has no upper limit.
			commodity_amount.setText(String.valueOf(count + 1));
			break;
		case R.id.btn_buy:
			if (AllStaticMessage.loginFlag) {
				
				// If this product is already in the cart, its buy_count grows by the chosen amount
				// (3 already there plus 2 chosen gives 5); otherwise it is appended. Either way the
				// page shows a toast, closes and opens the cart.
				if (Cart.theCart.items.size() != 0) {
							// f becomes 1 when an item with this product id is already in the
							// cart, which skips the append below.
							int f=0;
							for (int j = 0; j < Cart.theCart.items.size(); j++) {
								if(id==Cart.theCart.items.get(j).getProduct_id()){
									Cart.theCart.items.get(j).setBuy_count(Cart.theCart.items.get(j).getBuy_count()+count);
									f=1;
									break;
								}
							}
							if (f==0) {
								cartItem.product_id=id;
								cartItem.product_name=name;
								cartItem.product_discount_price=DiscountPrice;
								cartItem.product_orgin_price=UnitPrice;
								cartItem.product_zhe_price=DiscountPrice;
								cartItem.buy_count=count;
								cartItem.product_iamge=img;
								Cart.theCart.addProduct(cartItem);
								int totalBuynum = 0;
								for(CartItem item:Cart.theCart.items){
									totalBuynum += item.buy_count;
								}
								Log.d("123", totalBuynum + "sum!!!!!!!!!!!!!!!!");
								// car_number is recomputed only after an append; merging into an
								// existing item leaves it unchanged.
								AllStaticMessage.car_number=totalBuynum;
							}
							Toast.makeText(Activity_ProductDetials.this, "商品已经成功加入购物车！", Toast.LENGTH_SHORT).show();
							finish();
						
				}else {	
					cartItem.product_id=id;
					cartItem.product_name=name;
					cartItem.product_discount_price=DiscountPrice;
					cartItem.product_orgin_price=UnitPrice;
					cartItem.product_zhe_price=DiscountPrice;
					cartItem.buy_count=count;
					cartItem.product_iamge=img;
					Cart.theCart.addProduct(cartItem);
					int totalBuynum = 0;
					for(CartItem item:Cart.theCart.items){
						totalBuynum += item.buy_count;
					}
					Log.d("123", totalBuynum + "sum!!!!!!!!!!!!!!!!");
					AllStaticMessage.car_number=totalBuynum;
					Toast.makeText(Activity_ProductDetials.this, "商品已经成功加入购物车！", Toast.LENGTH_SHORT).show();
					finish();
				}
				// state 2 is passed to the cart screen.
				intent = new Intent(this, Activity_Cart.class);
				intent.putExtra("state", 2);
				startActivity(intent);			
			}else{
				intent = new Intent(this, LoginActivity.class);	
				// Request code 2 lets onActivityResult replay the buy after login.
				startActivityForResult(intent, 2);
			}
			break;
		// Uses the same merge-or-append steps as buy, but it does not open the cart screen.
		case R.id.btn_add_to_cart:
			if (AllStaticMessage.loginFlag) {
				if (Cart.theCart.items.size() != 0) {
							int f=0;
							for (int j = 0; j < Cart.theCart.items.size(); j++) {
								if(id==Cart.theCart.items.get(j).getProduct_id()){
									// Adds the chosen quantity to the existing item; e.g. 4 in the
									// cart plus 3 chosen gives 7.
									Cart.theCart.items.get(j).setBuy_count(Cart.theCart.items.get(j).getBuy_count()+count);
									f=1;
									Toast.makeText(Activity_ProductDetials.this, "商品已经成功加入购物车！", Toast.LENGTH_SHORT).show();
									finish();
									break;
								}
							}
							if (f==0) {
								cartItem.product_id=id;
								cartItem.product_name=name;
								cartItem.product_discount_price=DiscountPrice;
								cartItem.product_orgin_price=UnitPrice;
								cartItem.product_zhe_price=DiscountPrice;
								cartItem.buy_count=count;
								cartItem.product_iamge=img;
								Cart.theCart.addProduct(cartItem);
								int totalBuynum = 0;
								for(CartItem item:Cart.theCart.items){
									totalBuynum += item.buy_count;
								}
								Log.d("123", totalBuynum + "sum!!!!!!!!!!!!!!!!");
								AllStaticMessage.car_number=totalBuynum;
							}
							Toast.makeText(Activity_ProductDetials.this, "商品已经成功加入购物车！", Toast.LENGTH_SHORT).show();
				}else {	
					cartItem.product_id=id;
					cartItem.product_name=name;
					cartItem.product_discount_price=DiscountPrice;
					cartItem.product_orgin_price=UnitPrice;
					cartItem.product_zhe_price=DiscountPrice;
					cartItem.buy_count=count;
					cartItem.product_iamge=img;
					Cart.theCart.addProduct(cartItem);
					int totalBuynum = 0;
					for(CartItem item:Cart.theCart.items){
						totalBuynum += item.buy_count;
					}
					Log.d("123", totalBuynum + "sum!!!!!!!!!!!!!!!!");
					AllStaticMessage.car_number=totalBuynum;
					Toast.makeText(Activity_ProductDetials.this, "商品已经成功加入购物车！", Toast.LENGTH_SHORT).show();
				}
				
			} else {
				intent = new Intent(this, LoginActivity.class);
				// Request code 1 lets onActivityResult replay add-to-cart after login.
				startActivityForResult(intent, 1);
			}
			// A logged-in tap closes the page; otherwise it stays for the login result.
			if (AllStaticMessage.loginFlag) {
				finish();
			}
			break;
		
		default:
			break;
		}

	}

	/**
	 * Acts only on RESULT_OK, so a cancelled login changes nothing. The quantity is read again
	 * from commodity_amount, which still holds the value chosen before login. Codes 6, 7, 1 and 2
	 * replay open cart, share, add to cart and buy.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			// Parsed before the switch, so it is read even for cases that do not use it.
			int count=Integer.valueOf(commodity_amount.getText().toString());
			switch (requestCode) {
			case 6:
				intent=new Intent(this,Activity_Cart.class);
				// Same layout-id request code as the direct cart button.
				startActivityForResult(intent, R.layout.activity_cart);	
				break;
			case 7:
				OneShare.share(
						this,
						"中医宝分享",
						titlename,
						sharImg,
						strurl,
						returnDialog());
				
				break;
			case 1:
				// Same merge-or-append as the add-to-cart button, using the count parsed above.
				if (Cart.theCart.items.size()!=0) {
					int f=0;
					for (int j = 0; j < Cart.theCart.items.size(); j++) {
						if(id==Cart.theCart.items.get(j).getProduct_id()){
							// A match merges the count and closes the page at once.
							Cart.theCart.items.get(j).setBuy_count(Cart.theCart.items.get(j).getBuy_count()+count);
							f=1;
							Toast.makeText(Activity_ProductDetials.this, "商品已经成功加入购物车！", Toast.LENGTH_SHORT).show();
							finish();
							break;
						}
					}
					if (f==0) {
						cartItem.product_id=id;
						cartItem.product_name=name;
						cartItem.product_discount_price=DiscountPrice;
						cartItem.product_orgin_price=UnitPrice;
						cartItem.product_zhe_price=DiscountPrice;
						cartItem.buy_count=count;
						cartItem.product_iamge=img;
						// The shared cartItem is overwritten and appended here as well.
						Cart.theCart.addProduct(cartItem);
						int totalBuynum = 0;
						for(CartItem item:Cart.theCart.items){
							totalBuynum += item.buy_count;
						}
						Log.d("123", totalBuynum + "sum!!!!!!!!!!!!!!!!");
						AllStaticMessage.car_number=totalBuynum;
					}
					Toast.makeText(this, "商品已经成功加入购物车！", Toast.LENGTH_SHORT).show();
				}else {	
					cartItem.product_id=id;
					cartItem.product_name=name;
					cartItem.product_discount_price=DiscountPrice;
					cartItem.product_orgin_price=UnitPrice;
					cartItem.product_zhe_price=DiscountPrice;
					cartItem.buy_count=count;
					cartItem.product_iamge=img;
					Cart.theCart.addProduct(cartItem);
					int totalBuynum = 0;
					for(CartItem item:Cart.theCart.items){
						totalBuynum += item.buy_count;
					}
					Log.d("123", totalBuynum + "sum!!!!!!!!!!!!!!!!");
					AllStaticMessage.car_number=totalBuynum;
					Toast.makeText(this, "商品已经成功加入购物车！", Toast.LENGTH_SHORT).show();
				}
				break;
			// This case repeats the buy steps once login succeeds.
			case 2:
				if (Cart.theCart.items.size()!=0) {
					int f=0;
					for (int j = 0; j < Cart.theCart.items.size(); j++) {
						if(id==Cart.theCart.items.get(j).getProduct_id()){
							Cart.theCart.items.get(j).setBuy_count(Cart.theCart.items.get(j).getBuy_count()+count);
							f=1;
							break;
						}
					}
					// With no match, the product is appended as a new item and the total is
					// recomputed.
					if (f==0) {
						cartItem.product_id=id;
						cartItem.product_name=name;
						cartItem.product_discount_price=DiscountPrice;
						cartItem.product_orgin_price=UnitPrice;
						cartItem.product_zhe_price=DiscountPrice;
						cartItem.buy_count=count;
						cartItem.product_iamge=img;
						Cart.theCart.addProduct(cartItem);
						int totalBuynum = 0;
						for(CartItem item:Cart.theCart.items){
							totalBuynum += item.buy_count;
						}
						Log.d("123", totalBuynum + "sum!!!!!!!!!!!!!!!!");
						AllStaticMessage.car_number=totalBuynum;
					}
					Toast.makeText(Activity_ProductDetials.this, "商品已经成功加入购物车！", Toast.LENGTH_SHORT).show();
					finish();
				
				}else {	
					cartItem.product_id=id;
					cartItem.product_name=name;
					cartItem.product_discount_price=DiscountPrice;
					cartItem.product_orgin_price=UnitPrice;
					cartItem.product_zhe_price=DiscountPrice;
					cartItem.buy_count=count;
					cartItem.product_iamge=img;
					Cart.theCart.addProduct(cartItem);
					int totalBuynum = 0;
					for(CartItem item:Cart.theCart.items){
						totalBuynum += item.buy_count;
					}
					Log.d("123", totalBuynum + "sum!!!!!!!!!!!!!!!!");
					AllStaticMessage.car_number=totalBuynum;
					Toast.makeText(Activity_ProductDetials.this, "商品已经成功加入购物车！", Toast.LENGTH_SHORT).show();
					finish();
				}
				// Opens the cart with the same extra as a direct buy.
				intent = new Intent(this, Activity_Cart.class);
				intent.putExtra("state", 2);
				startActivity(intent);			
			
				break;
				
			default:
				break;
			}
		}
	}

}
