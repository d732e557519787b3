/*
 * Collects a consultation request (department, who it is for, name, age, sex, occupation,
 * description and an optional photo) and sends it to the server. The intent's "type" extra decides
 * between a free request and a paid picture-and-text request. onCreate fills the form from
 * AllStaticMessage.mUser, and doclick handles every tap, validating the fields and calling updata
 * after a 500 ms delay. A photo goes from showImgDialog through onActivityResult, startPhotoZoom
 * and getImageToView, which compresses it, writes it to a fixed file under laozhongyi and sets
 * getPhone so updata attaches it. On success a free request returns to TabHostActivity, while a
 * paid one with a price opens ZhiFuActivity.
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
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.tools.MyTools;
import com.almelix.tools.TasckActivity;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeZixunActivity extends BaseActivity{

	/**
	 * Registered in onCreate and released in onDestroy; updata uses it to pop every activity
	 * except TabHostActivity.
	 */
	private TasckActivity tasckActivity;
	private EditText mEdit_name,mEdit_age,mEdit_zhiye,mEdit_shuoming;
	private LinearLayout mLayout_sex;
	private Button mBtn_sex;
	private TextView mText_people,mText_title,mText_keshi;
	private ImageView faceImage;
	RelativeLayout mLayout_fufei;
	private TextView mTextView_money;

	/**
	 * Loaded from resources in onCreate; keshiNames index i matches department id i+1.
	 */
	private String[] people,keshiNames;

	/**
	 * Index chosen in the "who" dialog; -1 means nothing chosen yet. It is kept across openings so
	 * the dialog shows the earlier choice checked.
	 */
	private int themeCheckedId = -1;
	/**
	 * Department dialog selection, kept the same way as themeCheckedId.
	 */
	private int themeCheckedId2 = -1;
	/**
	 * Alternates between 1 and 2 on each tap of mBtn_sex to show or hide the sex choice layout.
	 */
	private int sexNum=1;
	/**
	 * Department id as a 1-based string: empty until picked in free mode, taken from the intent in
	 * paid mode.
	 */
	private String keshi_Id ="";
	/**
	 * Order matters: index 0 opens the gallery and 1 the camera, matching the switch in
	 * showImgDialog.
	 */
	private String [] items = new String[] { "选择本地图片", "拍照" }; 
	/* 头像名称 */ 
	private static final String IMAGE_FILE_NAME = "free_phone.jpg"; 
	/**
	 * These three codes let onActivityResult tell a gallery pick, a camera capture and a crop
	 * result apart.
	 */
	private static final int IMAGE_REQUEST_CODE = 0; 
	private static final int CAMERA_REQUEST_CODE = 1; 
	private static final int RESULT_REQUEST_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The string arrays are loaded before findView because findView indexes keshiNames in paid
		// mode.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_zixun);
		people=getResources().getStringArray(R.array.people);
		keshiNames=getResources().getStringArray(R.array.keshi);
		findView();
		tasckActivity = new TasckActivity();
		tasckActivity.addFirstActivity(this);
	}	
	private void findView(){
		mLayout_sex=(LinearLayout) findViewById(R.id.free_select_sex_two);
		mText_people=(TextView) findViewById(R.id.free_people);
		mText_keshi=(TextView) findViewById(R.id.free_keshi);
		mBtn_sex=(Button) findViewById(R.id.free_select_sex);
		mEdit_name=(EditText) findViewById(R.id.name);
		mEdit_age=(EditText) findViewById(R.id.age);
		mEdit_zhiye=(EditText) findViewById(R.id.zhiye);
		mEdit_shuoming=(EditText) findViewById(R.id.shuoming);
		mText_title=(TextView)findViewById(R.id.title);
		faceImage = (ImageView) findViewById(R.id.free_zixun_img);		
		mLayout_fufei=(RelativeLayout) findViewById(R.id.tuwen_fufei_tuwen);
		mTextView_money=(TextView) findViewById(R.id.tuwen_fufei_money);
		// The "type" extra must be present, since equals is called on it. Paid mode also reads
		// "money" and "keshiId" and locks the department, which hides the arrow and fixes the
		// background.
		if(getIntent().getStringExtra("type").equals("free")){
			mLayout_fufei.setVisibility(View.GONE);
			mText_title.setText("免费咨询");
		}else{
			mText_title.setText("图文咨询");
			mLayout_fufei.setVisibility(View.VISIBLE);
			mTextView_money.setText(getIntent().getStringExtra("money").toString());
			String keshiId = getIntent().getStringExtra("keshiId").toString();
			((RelativeLayout)findViewById(R.id.free_select_kehsi)).setBackgroundResource(R.color.white);
			((ImageView)findViewById(R.id.img_jiantou)).setVisibility(View.GONE);
			// keshiId is 1-based, so "3" shows keshiNames[2]; it must parse as an int within the
			// array.
			mText_keshi.setText(keshiNames[Integer.parseInt(keshiId)-1]);
			keshi_Id = keshiId;
		}		
		// Prefills with the logged-in user's profile; sex "1" shows male and any other value shows
		// female.
		mEdit_name.setText(AllStaticMessage.mUser.getName());
		mEdit_age.setText(AllStaticMessage.mUser.getAge());
		mEdit_zhiye.setText(AllStaticMessage.mUser.getCareers());
		if(AllStaticMessage.mUser.getSex().equals("1")){
			mBtn_sex.setText("男");
		}else{
			mBtn_sex.setText("女");
		}
	}
	/**
	 * Single click handler that dispatches on the view id.
	 */
	public void doclick(View v){
		switch (v.getId()) {
		case R.id.free_zixun_back:
			finish();
			break;
		case R.id.free_zixun_ok:
			
			String keshi = mText_keshi.getText().toString().trim();
			final String who = mText_people.getText().toString().trim();
			final String name = mEdit_name.getText().toString().trim();
			final String age = mEdit_age.getText().toString().trim();
			final String zhiye = mEdit_zhiye.getText().toString().trim();
			final String sex = mBtn_sex.getText().toString().trim();
			final String shuoming = mEdit_shuoming.getText().toString().trim();
			// Checks run in a fixed order, and the first failure shows its toast and returns, so
			// only one message appears per tap.
			if(keshi_Id==null||keshi_Id.equals("")||keshi.equals("选择科室")){
				Toast.makeText(FreeZixunActivity.this, "请选择科室", 500).show();
				return;
			}
			if(who==null||who.equals("")){
				Toast.makeText(FreeZixunActivity.this, "请选择为谁提问", 500).show();
				return;
			}
			if(name==null||name.equals("")){
				Toast.makeText(FreeZixunActivity.this, "请输入姓名", 500).show();
				return;
			}
			if(age==null||age.equals("")){
				Toast.makeText(FreeZixunActivity.this, "请输入年龄", 500).show();
				return;
			}
			if(sex==null||sex.equals("")){
				Toast.makeText(FreeZixunActivity.this, "请选择性别", 500).show();
				return;
			}
			if(zhiye==null||zhiye.equals("")){
				Toast.makeText(FreeZixunActivity.this, "请输入职业", 500).show();
				return;
			}
			if(shuoming==null||shuoming.equals("")){
				Toast.makeText(FreeZixunActivity.this, "请简单描述咨询问题", 500).show();
				return;
			}
			// A description of exactly 10 characters is rejected; at least 11 are needed.
			if(shuoming.length()<=10){
				Toast.makeText(FreeZixunActivity.this, "内容不能小于10个字", 500).show();
				return;
			}
			// Age must parse as an int greater than zero; for example "0" is rejected here.
			if(Integer.parseInt(age)<=0){
				Toast.makeText(FreeZixunActivity.this, "年龄必须大于0岁", 500).show();
				return;
			}
			
			// Maps the button text to the server's code, male "1" and female "2"; any other text
			// leaves sextype unchanged.
			if(sex.equals("男")){
				sextype ="1";
			}else if(sex.equals("女")){
				sextype ="2";
			}
			
			// The progress dialog opens before the delayed upload, and updata's response callbacks
			// close it.
			showDialog(FreeZixunActivity.this,"");
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					updata(keshi_Id,who,name,age,sextype,zhiye,shuoming);
				}
			}, 500);
			
			break;
		case R.id.free_select_kehsi:
			// The picker only opens in free mode; in paid mode the department is fixed and the tap
			// does nothing.
			if(getIntent().getStringExtra("type").equals("free")){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setSingleChoiceItems(keshiNames, themeCheckedId2, new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) { 
					// Picking a row stores it and sets keshi_Id to the index plus one; for
					// example, row 0 gives "1".
					themeCheckedId2 = which; 
					if(themeCheckedId2>-1){
						mText_keshi.setText(keshiNames[themeCheckedId2]);
						int num = themeCheckedId2+1;
						keshi_Id = String.valueOf(num);
					}
					dialog.dismiss();
				} 
			}); 
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			}
			break;
		case R.id.free_select_who:
			// A tap only records the index, and the choice is applied on confirm. Index 0 reloads
			// the user's own profile, while any other index clears the fields and resets sex to
			// male.
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setSingleChoiceItems(people, themeCheckedId, new DialogInterface.OnClickListener() { 
				@Override
				public void onClick(DialogInterface dialog, int which) { 
					themeCheckedId = which; 
				} 
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(themeCheckedId>-1){
						mText_people.setText(people[themeCheckedId]);
						if(themeCheckedId==0){
							mEdit_name.setText(AllStaticMessage.mUser.getName());
							mEdit_age.setText(AllStaticMessage.mUser.getAge());
							mEdit_zhiye.setText(AllStaticMessage.mUser.getCareers());
							if(AllStaticMessage.mUser.getSex().equals("1")){
								mBtn_sex.setText("男");
							}else{
								mBtn_sex.setText("女");
							}
						}else{
							mEdit_name.setText("");
							mEdit_age.setText("");
							mEdit_zhiye.setText("");
							mBtn_sex.setText("男");
						}
					}
				}
			}).setNegativeButton("取消", null);
			AlertDialog alertDialog2 = builder2.create();
			alertDialog2.show();
			break;
		case R.id.free_select_sex:
			if(sexNum==1){
				sexNum=2;
				mLayout_sex.setVisibility(View.VISIBLE);
			}else{
				sexNum=1;
				mLayout_sex.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.sex_nan:
			// Picking a sex hides the choice layout without changing sexNum.
			mLayout_sex.setVisibility(View.INVISIBLE);
			mBtn_sex.setText("男");
			break;
		case R.id.sex_woman:
			mLayout_sex.setVisibility(View.INVISIBLE);
			mBtn_sex.setText("女");
			break;
		case R.id.free_zixun_img:
			//选择头像
			showImgDialog();
			break;
		default:
			break;
		}
	}
	/**
	 * 提交咨询信息，选择了图片时一并上传
	 * */
	String sextype="";
	/**
	 * In free mode every field goes as a request parameter to URL_online_free. In paid mode the
	 * fields are joined onto URL_fufei_tuwen as a query string that begins with the age value,
	 * adding type=1, DoctorID and Dprice with the currency sign removed, and only content goes as
	 * a parameter.
	 */
	public void updata(String keshi,String who,String name,String age,String sex,String zhiye,final String content){
		String url="";
		RequestParams params = new RequestParams();
		params.setContentEncoding("UTF-8");

		if(getIntent().getStringExtra("type").equals("free")){
			url=AllStaticMessage.URL_online_free;
			params.put("age", age);
			params.put("content", content);
			params.put("keshiId", keshi);
			params.put("name", name);
			params.put("sex",sex);
			params.put("relation", who);
			params.put("Uid", AllStaticMessage.mUser.getUid());
			params.put("careers", zhiye);
		}else{
			url=url+AllStaticMessage.URL_fufei_tuwen+
					age+"&keshiId="+keshi+"&name="+name+"&sex="+sex+"&relation="+who+
					"&Uid="+AllStaticMessage.mUser.getUid()+"&careers="+zhiye+		"&type="+"1"	+"&DoctorID="+getIntent().getStringExtra("doctorId").toString()+"&Dprice="+mTextView_money.getText().toString().replace("￥", "").trim();

			params.put("content", content);
		}
		// The same path getFileName builds and saveMyBitmap writes. It is attached only after a
		// photo was saved in this activity.
		String saveDir = Environment.getExternalStorageDirectory() + "/laozhongyi/free_phone.jpg";
		File f = new File(saveDir); 
		try { 
			if(getPhone){
			// If the file is missing, put throws FileNotFoundException, the catch below runs and
			// no request is sent.
			params.put("img", f);
			} 
			HttpUtil.get(
					url,
					params,new JsonHttpResponseHandler(){
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								// A "Status" string of "true" means the server accepted the
								// request.
								if(response.getString("Status").equals("true")){
									if(getIntent().getStringExtra("type").equals("free")){
										AllStaticMessage.Back_to_shouye=true;
										tasckActivity.popAllActivityExceptOne(TabHostActivity.class);
										Toast.makeText(FreeZixunActivity.this,"免费咨询成功!", 500).show();
									}else{
										// The price has its currency sign removed. "0" or the free
										// label skip payment and go home; any other price opens
										// ZhiFuActivity with the price and type, then this
										// activity finishes.
										if(!getIntent().getStringExtra("money").toString().replace("￥", "").equals("0")&&!getIntent().getStringExtra("money").toString().replace("￥", "").equals("免费")){
											Intent mIntent=new Intent(FreeZixunActivity.this,ZhiFuActivity.class);
											mIntent.putExtra("price", getIntent().getStringExtra("money").toString());
											mIntent.putExtra("type", "图文咨询");
											startActivity(mIntent);
											finish();
										}else{
											AllStaticMessage.Back_to_shouye=true;
											tasckActivity.popAllActivityExceptOne(TabHostActivity.class);
										}
									}
									
								}else{
									Toast.makeText(FreeZixunActivity.this,"图片保存失败", 500).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after the status handling and also after a JSONException, so
							// the progress dialog closes either way.
							closeDialog();
						}
						
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							super.onFailure(statusCode, headers, responseString,
									throwable);
							// Both failure overloads show the same retry toast and close the
							// dialog.
							Toast.makeText(FreeZixunActivity.this, "对不起,请稍后重试", 500).show();
							closeDialog();
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable, errorResponse);
							Toast.makeText(FreeZixunActivity.this, "对不起,请稍后重试", 500).show();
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



		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 

	}

	/**
	 * Set only by getImageToView after a cropped photo is saved, and never reset while the
	 * activity lives.
	 */
	private boolean getPhone=false;
	/** 
	 * 显示选择对话框 
	 */ 
	private void showImgDialog() { 
		new AlertDialog.Builder(this)
		.setTitle("设置头像") 
		.setItems(items,new DialogInterface.OnClickListener() { 
			@Override 
			public void onClick(DialogInterface dialog,int which) { 
				switch (which) { 
				case 0: 

					Intent intentFromGallery = new Intent(Intent.ACTION_PICK); 
					intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"); 
					startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE); 
					break; 
				case 1: 
					// 判断存储卡是否可以用，可用进行存储 
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
					// With a storage card present, the camera writes to IMAGE_FILE_NAME in the
					// storage root, which onActivityResult reads back for cropping.
					if (MyTools.hasSdcard()) { 
						intentFromCapture.putExtra( MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME))); 
					} 
					startActivityForResult(intentFromCapture, CAMERA_REQUEST_CODE); 
					break; 
				default: 

					break; 
				} 
			} 
		}).setNegativeButton("取消",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).show();
	}

	/** 
	 * 处理返回结果 
	 */ 
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// 结果码不等于取消时候 
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored for all three request codes.
		if (resultCode == RESULT_CANCELED) { 
			return; 
		} 
		switch (requestCode) { 
		case IMAGE_REQUEST_CODE:
			// A gallery pick's URI goes straight to cropping.
			startPhotoZoom(data.getData()); 
			break; 
		case CAMERA_REQUEST_CODE: 
			if (MyTools.hasSdcard()) { 
				File tempFile = new File( Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME); 
				startPhotoZoom(Uri.fromFile(tempFile));
			} else { 
				Toast.makeText(FreeZixunActivity.this, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG).show(); 
			} 
			break; 
		case RESULT_REQUEST_CODE: 
			// The crop result carries the bitmap in its extras because startPhotoZoom sets
			// return-data.
			if (data != null) { 
				getImageToView(data); 
			} 
			break; 
		} 
	} 

	/** 
	 * 截图 
	 */ 
	public void startPhotoZoom(Uri uri) { 
		// Asks for a 1:1 crop ratio with a 280 by 360 output, returned as a bitmap under "data"
		// instead of a file.
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪  
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例  
		intent.putExtra("aspectX", 1); 
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高  
		intent.putExtra("outputX", 280); 
		intent.putExtra("outputY", 360); 
		intent.putExtra("return-data", true); 
		startActivityForResult(intent, RESULT_REQUEST_CODE); 
	} 

	/** 
	 * 保存并显示截图 
	 */ 
	private void getImageToView(Intent data) { 
		// The photo is compressed here and again inside saveMyBitmap before being written; the
		// compressed bitmap is also shown in faceImage.
		Bundle extras = data.getExtras(); 
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			photo=compressImage(photo);
			saveMyBitmap(photo);
			faceImage.setImageBitmap(photo);
			getPhone=true;
		} 
	}

	// 图片压缩方法         
	private Bitmap compressImage(Bitmap image) {         

		// First encodes at quality 100, then while the size is over 300 KB it re-encodes at
		// options and lowers options by 10. The first pass of the loop still uses 100. For
		// example, a 500 KB image is re-encoded at 100, then 90, 80 and so on until it fits.
		// Because of integer division, up to 300 KB plus 1023 bytes passes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中 
		int options = 100; 
		while ( baos.toByteArray().length / 1024>300) {  //循环判断如果压缩后图片是否大于300kb,大于继续压缩         
			baos.reset();//重置baos即清空baos 
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中 
			options -= 10;//每次都减少10         
		} 
		ByteArrayInputStream inputStream = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中     
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, null);//把ByteArrayInputStream数据生成图片         

		return bitmap; 
	} 

	public String getFileName() {
		// Creates only the laozhongyi directory if missing. Every call returns the same file, so
		// each new photo overwrites the last one.
		String saveDir = Environment.getExternalStorageDirectory() + "/laozhongyi";
		File dir = new File(saveDir);
		if (!dir.exists()) {
			dir.mkdir();
		}

		String fileName =  saveDir + "/free_phone.jpg";
		return fileName;
	}

	public  File saveMyBitmap(Bitmap mBitmap) {
		// Writes the bitmap as a quality-100 JPEG. If the stream cannot be opened, the file is
		// returned without being written.
		mBitmap=compressImage(mBitmap);
		String filename=getFileName();
		File f = new File(filename);
		try {
			f.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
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
	protected void onDestroy() {
		super.onDestroy();

		// Removes this activity from the task stack once; the null check guards against a second
		// call.
		if(tasckActivity!=null){
			tasckActivity.exitFirstActivity(this);
			tasckActivity=null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume and onPause are paired to track the session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
