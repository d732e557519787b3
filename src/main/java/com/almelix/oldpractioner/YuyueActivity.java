/*
 * A booking form that either creates a new order with a doctor or shows an existing order
 * read-only. onCreate reads the doctor, type and fees from the launching intent, and
 * refreshControls then shows or hides parts of the form from typeId, order_id, order_state and the
 * photo count; for an existing order, loadOrder fetches its details and calls refreshControls
 * again. Photos picked from the gallery or the camera are cropped, compressed, saved as files and
 * kept two per row in photos. tijiao sends the form with those files; on success it stores the new
 * order id and opens PayActivity, and a non-cancelled return from that screen closes this one.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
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

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.almelix.view.ShijianDialog;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YuyueActivity extends BaseActivity {
	private Button yuyueshijian, yuyueshijianduan;
	private TextView tv_yuyue_doctor,tv_tishi,text_yuyue_fuwu_price;
	private TextView text_yuyue_guahao_price;
	private TextView tv_yuyue_shangchuantupian;
	private TextView tv_yuyue_shangchutupian;
	private String did,typeId;
	private String json;
	private LinearLayout ll_order_time,ll_yuyue_dizhi,ll_btns_pending_pay;
	private EditText  et_yuyue_bingqingmiaoshu,et_yuyue_dianhua, et_yuyue_dizhi;
	private Button btn_yuyue_dianji;
	/**
	 * Each row map holds up to two photos under image1/file1 and image2/file2, as a Bitmap and a
	 * file name relative to the save folder; addPhoto and removeLastPhoto only touch the last row,
	 * so only the last row can be half full.
	 */
	List<Map<String, Object>> photos = new ArrayList<Map<String,Object>>();
	/**
	 * 0 means a new, editable order; any other value is an existing order that is shown read-only.
	 */
	private int order_id;
	/**
	 * Set only by loadOrder; the value "待支付" makes the pending-pay buttons visible.
	 */
	private String order_state;
	
	private ListView lst_photos;
	/**
	 * The order matters: showImgDialog treats index 0 as the gallery and index 1 as the camera.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private String[] shiduan = new String[] { "上午", "下午", "全天" };
	BaseAdapter photo_adapter;

	/**
	 * Created while the activity is constructed, so it runs on the main thread; a message with
	 * what 1 puts its obj into the date button, and String.valueOf turns a null obj into "null".
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				yuyueshijian.setText(String.valueOf(msg.obj));
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * Fees start from the intent extras, may be replaced by the loaded order's RichContent, and
	 * are sent back inside richContent by zhuanJson.
	 */
	int ServiceFee, Price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyue);
		find();
		Intent intent = this.getIntent();
		
		did = intent.getStringExtra("Did");
		// A missing extra gives 0, which makes this a new order.
		order_id = intent.getIntExtra("order_id", 0);
		// 如果order_id 为0，新增加订单。
		// 否则，看看订单什么状态
		typeId = intent.getStringExtra("TypeId");
		tv_yuyue_doctor.setText(intent.getStringExtra("Doctor"));
		ServiceFee = intent.getIntExtra("ServiceFee", 0);
		Price = intent.getIntExtra("Price", 0);
		text_yuyue_fuwu_price.setText(String.format("服务费: ￥ %d/次", ServiceFee));
		text_yuyue_guahao_price.setText(String.format("挂号费: ￥ %d/次", Price));
		// Runs after find(), because it uses the bound views; for an existing order the form is
		// already read-only before the network reply arrives.
		refreshControls();
		if(order_id != 0){
			loadOrder(order_id);
		}
	}

	void refreshControls()
	{
		// 根据typeId，来设置控件是否显隐
		ll_order_time = (LinearLayout) findViewById(R.id.ll_order_time);
		// Only TypeId "5" shows the time and address sections, and tijiao also demands a date and
		// period only for that type.
		ll_order_time.setVisibility(typeId.equals("5") ? View.VISIBLE : View.GONE);
		ll_yuyue_dizhi = (LinearLayout) findViewById(R.id.ll_yuyue_dizhi);
		ll_yuyue_dizhi.setVisibility(typeId.equals("5") ? View.VISIBLE : View.GONE);
			
		// 可编辑或只读，主要根据订单号是不是为0来决定。订单号是不是为0，就是表示是不是新增加订单
		btn_yuyue_dianji.setVisibility(order_id == 0 ? View.VISIBLE : View.GONE);
			
		// 只有订单号大于0，且状态是“待支付”是才显示二次支付
		ll_btns_pending_pay.setVisibility((order_id > 0 && (order_state != null) && order_state.equalsIgnoreCase("待支付")) ? View.VISIBLE : View.GONE);
			
		// 只有在可编辑下，才需要显示和影藏照相的按钮，否则不需要
		tv_yuyue_shangchutupian.setVisibility(((order_id == 0) && (photos.size() > 0) ) ? View.VISIBLE : View.GONE);
		tv_yuyue_shangchuantupian.setVisibility((order_id == 0 ) ? View.VISIBLE : View.GONE);
		et_yuyue_bingqingmiaoshu.setEnabled(order_id == 0 );
		et_yuyue_dizhi.setEnabled(order_id == 0 );
		et_yuyue_dianhua.setEnabled(order_id == 0 );		
	}
	
	private void loadOrder(int order_id)
	{
		String url = AllStaticMessage.URL_xianxiaxinxi + "&id="+ order_id;
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The dialog passed to HttpUtil.get is closed here on success and in onFailure on
				// error.
				closeDialog();
				try {
					// Status arrives as the string "true", not as a JSON boolean.
					if(response.getString("Status").equals("true")){
						JSONObject obj= response.getJSONObject("Results");
						String content = obj.getString("Content");
						et_yuyue_bingqingmiaoshu.setText(content);
						order_state =  obj.getString("OrderState");
						et_yuyue_dianhua.setText(obj.getString("Tel"));
						tv_yuyue_doctor.setText(obj.getString("Name"));
						tv_tishi.setText(obj.getString("Tip"));
						
						// RichContent is itself a JSON string, the same shape that zhuanJson
						// builds, for example {"dizhi":"…","ServiceFee":50,"Price":20}; its fees
						// replace the ones from the intent.
						if((obj.getString("RichContent") != null) && !obj.getString("RichContent").isEmpty() ){
							JSONObject rich = new JSONObject(obj.getString("RichContent"));
							Price = rich.getInt("Price");
							ServiceFee = rich.getInt("ServiceFee");
							text_yuyue_fuwu_price.setText(String.format("服务费: ￥ %d/次", ServiceFee));
							text_yuyue_guahao_price.setText(String.format("挂号费: ￥ %d/次", Price));
						}
					}else{
						Toast.makeText(YuyueActivity.this, response.getString("Results"),500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Called outside the try, so the controls follow order_state even when parsing
				// stops partway.
				refreshControls();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(YuyueActivity.this,"对不起,请稍后重试", 500).show();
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
	 * Scans in order and returns the first service whose ServiceCode matches; it returns null if
	 * none matches, or if an entry lacks an int ServiceCode before a match is found.
	 */
	JSONObject findDoctorService(JSONArray services, int serviceCode) {
		JSONObject result = null;
		try {
			for (int i = 0; i < services.length(); i++) {
				JSONObject obj = services.getJSONObject(i);
				int code = obj.getInt("ServiceCode");
				if (code == serviceCode) {
					result = obj;
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Must run before refreshControls and before any photo is added, since both use the views and
	 * the adapter set up here.
	 */
	public void find() { // 查找各个控件的ID
		yuyueshijian = (Button) findViewById(R.id.yuyueshijian); // 预约时间
		yuyueshijianduan = (Button) findViewById(R.id.yuyueshijianduan); // 预约时间段
	
		text_yuyue_fuwu_price = (TextView) findViewById(R.id.yuyue_fuwu_price);
		text_yuyue_guahao_price = (TextView) findViewById(R.id.yuyue_guahao_price);
	
		tv_yuyue_doctor   = (TextView) findViewById(R.id.iv_yuyue_doctor);
		tv_yuyue_shangchuantupian = (TextView) findViewById(R.id.tv_yuyue_shangchuantupian);
		tv_yuyue_shangchuantupian.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				showImgDialog();
			}});
		tv_yuyue_shangchutupian = (TextView) findViewById(R.id.tv_yuyue_shangchutupian);
		tv_yuyue_shangchutupian.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0){
				removeLastPhoto();
			}});
	
		ll_btns_pending_pay = (LinearLayout) findViewById(R.id.ll_btns_pending_pay);
	
		lst_photos = (ListView) findViewById(R.id.lst_images);
		tv_tishi = (TextView) findViewById(R.id.text_tishi);
		// One list item shows one photos row; the second image is made INVISIBLE rather than GONE
		// so a lone photo keeps its left position.
		photo_adapter = new  BaseAdapter(){

			@Override
			public int getCount() {
				return photos.size();
			}

			@Override
			public Object getItem(int position) {
				return photos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				// Reuses convertView, so every branch below must set both images' state again.
				if(convertView == null)
					view = LayoutInflater.from(YuyueActivity.this).inflate(R.layout.item_two_photos, null);
				else 
					view = convertView;
					
				Map<String, ?> row = photos.get(position);
				
				ImageView iv1 = (ImageView) view.findViewById(R.id.img_photo1);
				iv1.setImageBitmap( (Bitmap)row.get("image1"));
				
				ImageView iv2 = (ImageView) view.findViewById(R.id.img_photo2);
				if(row.containsKey("image2")){
					iv2.setImageBitmap( (Bitmap)row.get("image2"));
					iv2.setVisibility(View.VISIBLE);
				}
				else
					iv2.setVisibility(View.INVISIBLE );
				return view;
			}};
		lst_photos.setAdapter(photo_adapter);
	
		et_yuyue_bingqingmiaoshu = (EditText) findViewById(R.id.et_yuyue_bingqingmiaoshu);
		et_yuyue_dianhua = (EditText) findViewById(R.id.et_yuyue_dianhua);
		et_yuyue_dizhi = (EditText) findViewById(R.id.et_yuyue_dizhi);
	
		btn_yuyue_dianji = (Button) findViewById(R.id.btn_yuyue_dianji);
		btn_yuyue_dianji.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View arg0) {
				tijiao();
			}
		});
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.yuyue, menu);
		return true;
	}

	/**
	 * Validation goes in order: date, then period (both only for type "5"), then phone; the first
	 * empty one shows a toast and stops the submit.
	 */
	public void tijiao() { // 提交信息
		String richContent = zhuanJson();
		String tel = et_yuyue_dianhua.getText().toString();
		String bingqingmiaoshu = et_yuyue_bingqingmiaoshu.getText().toString();
		String orderTime = "";
		if(typeId.equals("5")){
			String shijian = yuyueshijian.getText().toString();
			String shijianduan = yuyueshijianduan.getText().toString();
			if (shijian == null || shijian
					.equals("")) {
				Toast.makeText(YuyueActivity.this, "预约时间不能为空", Toast.LENGTH_SHORT).show();
				return;
			}else if (shijianduan == null||shijianduan.equals("")) {
					Toast.makeText(YuyueActivity.this, "请点击预约时间段",
							0).show();
					return;
			}
			// The server gets the date text and the period joined by a comma, for example
			// "<date>,下午".
			orderTime = shijian + "," + shijianduan;
		}
		if (tel == null || tel
				.equals("")) {
			Toast.makeText(YuyueActivity.this,
					"电话号码不能为空，请填写有效的联系电话。", 0).show();
			return;
		}

		String url = AllStaticMessage.URL_yuyuetijiao;
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");
		params.put("Uid", AllStaticMessage.mUser.getUid());
		params.put("Did", did);
		params.put("TypeId", typeId);
		params.put("Tel", tel);
		params.put("Content", bingqingmiaoshu);
		params.put("OrderTime", orderTime);
		params.put("richContent", richContent);
		
		File f;
		
		try {
			
			for(int i = 0; i < photos.size(); i++)
			{
				Map<String, Object> row = photos.get(i);
				
				if(row.containsKey("image1"))
				{
					// Upload fields are numbered across rows: row i sends img(2i+1) and img(2i+2).
					// With three photos the fields are img1, img2 and img3, which match the
					// image1.jpg to image3.jpg names that addPhoto saved.
					String name = String.format("img%d", i*2 + 1);
					String filename = getFileName(row.get("file1").toString());
					f = new File(filename);
					// RequestParams.put with a File throws FileNotFoundException when the file is
					// missing; the catch below then skips the whole request.
					params.put(name, f);
				}
				
				if(row.containsKey("image2"))
				{
					String name = String.format("img%d", i*2 + 2);
					String filename = getFileName(row.get("file2").toString());
					f = new File(filename);
					params.put(name, f);
				}
			}		
			HttpUtil.get(url, params, new JsonHttpResponseHandler() {
	
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						if (response.getString("Status").equals("true")) {
							Toast.makeText(YuyueActivity.this, "提交成功",
									0).show();
							
							JSONObject obj = response.getJSONObject("Results");
							// The server's new order id replaces order_id, so the pay screen and
							// the later return path both use it, and the form is no longer a new
							// order's.
							order_id = obj.getInt("Id");
							// With order_id now nonzero, the submit button and the photo controls
							// are hidden and the fields are locked, so the same form cannot be
							// sent twice.
							refreshControls();
							showPay(order_id);
						} else {
							Toast.makeText(YuyueActivity.this,
									response.getString("Results"), 0).show();
						}
						} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
	
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// A failed submit shows nothing to the user and leaves the form editable.
					super.onFailure(statusCode, headers, responseString,
							throwable);
					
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
			
		
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			
		}
	}
	
	/**
	 * Builds a request that opens an official-account profile in WeChat, and returns whatever
	 * sendReq reports.
	 */
	private boolean subscribeWeiXin() {
		// 初始化一个JumpToBizProfile.Req
		JumpToBizProfile.Req req = new JumpToBizProfile.Req();

		    // 这个公众号的id，你可以从公众号的详情中找到。
		    req.toUserName = "WECHAT_ACCOUNT_ID_PLACEHOLDER";
	
		    // 这里可以传递extMsg给公众号，开发者可配置。可以为空。
	
		    // 走公众号profile流程
		    req.profileType = 0;
		    req.extMsg = "extMsg";
	
		    IWXAPI api = WXAPIFactory.createWXAPI(this, AllStaticMessage.APP_ID);
	
		    // 调用api接口发送数据到微信
		    return api.sendReq(req);
	}
	
	/**
	 * The layout id R.layout.activity_pay doubles as the request code, and onActivityResult
	 * matches on it to close this screen.
	 */
	private void showPay(int order_id)
	{
		Intent mIntent = new Intent(this, PayActivity.class);
		mIntent.putExtra("order_id", order_id);
		startActivityForResult(mIntent,R.layout.activity_pay);
		// 可以关闭预约页面了。并刷新订单页面
		
	}

	/**
	 * Builds {"dizhi","ServiceFee","Price"} and also keeps it in the json field; if a put throws,
	 * the earlier json value is returned, which is null on the first call.
	 */
	public String zhuanJson() {
		JSONObject js = new JSONObject();
		String dizhi = et_yuyue_dizhi.getText().toString();
		try {
			js.put("dizhi", dizhi);
			js.put("ServiceFee", ServiceFee);
			js.put("Price", Price);
			json = js.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * 显示选择对话框
	 */
	private void showImgDialog() {
	
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Both choices come back through onActivityResult, where the image is sent
						// on to the crop step.
						switch (which) {
						case 0:
							Intent intentFromGallery = new Intent(
									Intent.ACTION_PICK);
							intentFromGallery.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*"); // 开启Pictures画面Type设定为image
							startActivityForResult(intentFromGallery,
									IMAGE_REQUEST_CODE);
							break;
	
						case 1:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可用，存储照片文件
							if (MyTools.hasSdcard()) {
								/**
								 * 需要说明一下，以下操作使用照相机拍照，拍照后的图片会存放在output这个Uri中。
								 * 不用担心内存问题。
								 * 由于onActivityResult里不需要图片数据，所以在这里不需要获取
								 */
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												IMAGE_FILE_NAME)));
							}
	
							// Without an SD card no output Uri is set, and onActivityResult checks
							// the card again and shows a toast instead of cropping.
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
	
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * One fixed file in the storage root; each capture overwrites it, and onActivityResult reads
	 * it back for cropping.
	 */
	private static final String IMAGE_FILE_NAME = "yuyue_phone.jpg";
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	/**
	 * These three codes and R.layout.activity_pay tell apart the four kinds of result that
	 * onActivityResult handles.
	 */
	private static final int RESULT_REQUEST_CODE = 2;

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是裁剪图片宽高
		intent.putExtra("outputX", 280);
		intent.putExtra("outputY", 360);

		// Asks for the cropped bitmap in the result extras under "data", which getImageToView
		// reads, rather than in a file.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}
	
	/**
	 * Returns right after the first removal, so the keySet is not iterated again after the map has
	 * changed, which would risk a ConcurrentModificationException.
	 */
	private boolean removeKey(Map<String, ?> row, String keyToDelete)
	{
		for(String key :row.keySet())
		{
			if(keyToDelete.equals(key)){
				row.remove(key);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Removes the newest photo. For three photos, laid out as rows [1,2],[3], the first call drops
	 * photo 3 and its row, and the next call drops photo 2 but keeps row [1].
	 */
	private void removeLastPhoto()
	{
		if(photos.size() == 0)
			return;
		Map<String, Object> row = photos.get(photos.size() -1 );
		
		if(row.containsKey("image2"))
		{
			removeKey(row, "image2");
			removeKey(row, "file2");
		}
		else if(row.containsKey("image1"))
		{
			removeKey(row, "image1");
			removeKey(row, "file1");
			photos.remove(photos.size() - 1);
		}
		
		photo_adapter.notifyDataSetChanged();
		refreshControls();
	}
	
	
	/**
	 * The file name comes from the row count. From an empty list: the new row gives size 1 and
	 * image1.jpg; the next photo fills the second slot as image2.jpg; the third adds a row, size
	 * 2, so 2*2-1 gives image3.jpg. After a removal, the same name is written again.
	 */
	private void addPhoto(Bitmap photo)
	{
		Map<String, Object> row;
		if(photos.size() == 0){
			row = new HashMap<String, Object>();
			photos.add(row);
		}
		else{
			row = photos.get(photos.size() -1 );
		}
		
		
		if(!row.containsKey("image1")){
			String name = String.format("image%d.jpg", photos.size()*2 - 1);
			saveMyBitmap(photo, name);
			row.put("image1", photo);
			row.put("file1", name);
		}
		else if(!row.containsKey("image2")){
			String name = String.format("image%d.jpg", photos.size()*2);
			saveMyBitmap(photo, name);			
			row.put("image2", photo);
			row.put("file2", name);
		}else{
			Map<String, Object> row1 = new HashMap<String, Object>();
			photos.add(row1);
			String name = String.format("image%d.jpg", photos.size()*2 -1);
			saveMyBitmap(photo, name);			
			row1.put("image1", photo);
			row1.put("file1", name);
		}
		
		//调整ListView和Button的高低
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)lst_photos.getLayoutParams();
		// Each row gets 140 dp; for example, with a scale factor of 2 and two rows, the list is
		// 2*140*2 = 560 px tall.
		lp.height = (int)dp2px(140) * photos.size();
		lst_photos.setLayoutParams(lp);
		
		photo_adapter.notifyDataSetChanged();
		refreshControls();
	}

	float dp2px(int dp)
	{
		// scaledDensity includes the user's font scale, so it equals the screen density only at
		// the default font size.
		return getResources().getDisplayMetrics().scaledDensity*dp;
	}
	
	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");

			// The bitmap is compressed here and again in saveMyBitmap before it is written.
			photo = compressImage(photo);
			
			addPhoto(photo);
		}

	}

	/**
	 * Compresses to JPEG in memory and decodes the bytes back into a new Bitmap. The size check
	 * uses integer KB, so anything under 301 KB passes. The first pass inside the loop re-encodes
	 * at quality 100, then drops to 90, 80 and so on.
	 */
	private Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		int options = 100;
		while (baos.toByteArray().length / 1024 > 300) { // 循环判断如果压缩后图片是否大于300kb,大于继续压缩
			baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据分别到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把压缩后的数据生成图片
		return bitmap;
	}

	/**
	 * mkdir creates only the final folder, so the external storage root must already exist; the
	 * return value is the full path, with the folder created if it was missing.
	 */
	public String getFileName(String name) {
		String saveDir = Environment.getExternalStorageDirectory() + "/laozhongyi";
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdir();
		}
		return String.format("%s/%s", saveDir, name);
	}

	public File saveMyBitmap(Bitmap mBitmap, String name) {
		mBitmap = compressImage(mBitmap);
		String filename = getFileName(name);
		File f = new File(filename);
		try {
			// A failure here is ignored; FileOutputStream below creates the file anyway or fails
			// on its own.
			f.createNewFile();
		} catch (IOException e) {

		}

		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If the stream cannot be opened, the File is still returned, but nothing has been
			// written to it.
			return f;
		}

		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return f;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This covers every request code, including the pay screen: a cancelled return from
		// PayActivity leaves this screen open.
		if (resultCode == RESULT_CANCELED)
			return;

		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			startPhotoZoom(data.getData());
			break;

		case CAMERA_REQUEST_CODE:
			if (MyTools.hasSdcard()) {
				File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
				startPhotoZoom(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(YuyueActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show();
			}
			break;

		case RESULT_REQUEST_CODE:
			if (data != null) {
				getImageToView(data);
			}
			break;
			
		// Any non-cancelled return from the pay screen reports RESULT_OK, hands order_id to
		// Activity_Myself through its static start_order_id, and closes this screen.
		case R.layout.activity_pay:
			setResult(RESULT_OK);
			Activity_Myself.start_order_id = order_id;
			finish();
			break;
			
		default:
			break;
		}
	}
	/**
	 * Dispatches clicks by view id; the pay button opens payment again for the current order_id.
	 */
	public void doClick(View view) {

		switch (view.getId()) {
			case R.id.btn_yuyue_go_pay:
				showPay(order_id);
				break;
			case R.id.yuyueshijian:
				// 选中的日期由handler的what==1写入
				new ShijianDialog(this, handler, 1).show();
				break;
			case R.id.yuyueshijianduan:
				new AlertDialog.Builder(this).setItems(shiduan, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Shows the chosen period as the button text, which tijiao then reads and
						// requires to be non-empty.
						yuyueshijianduan.setText(shiduan[which]);
					}
				}).show();
				break;
		}
	}

	/**
	 * Closes the screen without setting a result.
	 */
	public void fanhui(View view) { 
		finish();
	}
}
