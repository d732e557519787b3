/*
 * Loads the user's profile, replaces AllStaticMessage.mUser with it, and fills one row per field.
 * rows, texts, titles and keys are parallel arrays: index i ties a clickable row to its text view,
 * its edit title and its JSON key. i is also the request code for Modify_single_Activity. A new
 * avatar is picked from the gallery, shrunk to 200x200, cached as a JPEG and uploaded; on success
 * it is shown, stored in AllStaticMessage with the touxiang flag set, and the profile reloads.
 */
package com.almelix.oldpractioner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.bean.User;
import com.almelix.patient.R;
import com.almelix.tools.GsonUtils;
import com.almelix.tools.MyTools;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料:头像和各项资料,点击一项打开Modify_single_Activity修改,手机号走绑定手机(Login_ForgotActivity)
 */
public class SinglePersonActivity extends BaseActivity {
	/**
	 * Must stay outside 0 to 6, the row indexes also used as request codes, or onActivityResult
	 * would treat one as the other.
	 */
	private static final int IMAGE_REQUEST_CODE = 100;
	// 下标即修改该项时的请求码
	private int[] rows = { R.id.single_name, R.id.single_sex, R.id.single_age, R.id.single_hight,
			R.id.single_weight, R.id.single_email, R.id.single_careers };
	/**
	 * Must keep the same order as rows, titles and keys.
	 */
	private int[] texts = { R.id.person_name, R.id.person_sex, R.id.person_age, R.id.person_hight,
			R.id.person_weight, R.id.person_email, R.id.person_careers };
	private String[] titles = { "修改名字", "修改性别", "修改年龄", "修改身高", "修改体重", "修改邮箱", "修改职业" };
	private String[] keys = { "name", "sex", "age", "Height", "Weight", "email", "careers" };
	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_single_person);
		mImageView = (ImageView) findViewById(R.id.single_img);
		showDialog(this, "");
		getData();
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.single_back:
			finish();
			// return rather than break, so the row loop below is skipped for these ids.
			return;
		case R.id.setting_touxiang:// 换头像
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
			intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			return;
		case R.id.single_phone:// 绑定手机,完成后回到新的个人资料页
			Intent intent = new Intent(this, Login_ForgotActivity.class);
			intent.putExtra("flag", "phone");
			startActivity(intent);
			finish();
			return;
		}
		// For example, tapping single_age matches i=2, which opens the editor with "修改年龄", the age
		// text and request code 2.
		for (int i = 0; i < rows.length; i++) {
			if (v.getId() == rows[i]) {
				Intent intent = new Intent(this, Modify_single_Activity.class);
				intent.putExtra("title", titles[i]);
				// The row's current text is always sent under "name", whichever field is being
				// edited.
				intent.putExtra("name", ((TextView) findViewById(texts[i])).getText().toString());
				startActivityForResult(intent, i);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or data-less results are ignored, for the avatar pick as well.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == IMAGE_REQUEST_CODE) {
			upTouxiang(data);
		} else {
			((TextView) findViewById(texts[requestCode])).setText(data.getStringExtra("text"));
			// 重新取一次资料,AllStaticMessage.mUser随之更新
			getData();
		}
	}

	/**
	 * 取当前用户的最新资料
	 */
	private void getData() {
		// Built from the current mUser Id, so mUser must already hold the logged-in user.
		String url = AllStaticMessage.URL_freshuserinfo + AllStaticMessage.mUser.getId();
		HttpUtil.get(url, this, returnDialog(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						JSONObject result = response.getJSONObject("Results");
						// The whole Results object replaces mUser, not just the edited field.
						AllStaticMessage.mUser = GsonUtils.getModelfromJson(result.toString(), User.class);
						for (int i = 0; i < keys.length; i++) {
							((TextView) findViewById(texts[i])).setText(result.optString(keys[i]));
						}
						// Overrides the raw code the loop wrote into the sex row: "1" shows 男, "2"
						// shows 女, and anything else shows empty.
						String sex = result.optString("sex");
						((TextView) findViewById(R.id.person_sex)).setText(sex.equals("1") ? "男" : sex.equals("2") ? "女" : "");
						((TextView) findViewById(R.id.person_phone)).setText(result.optString("Tels"));
						// Img is used here as a full URL, with no base prepended.
						ImageLoader.getInstance().displayImage(result.optString("Img"), mImageView, MyTools.createOptions(R.drawable.icon));
					} else {
						Toast.makeText(SinglePersonActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(SinglePersonActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
		});
	}

	/**
	 * 上传相册里选的图片作头像;成功后个人中心显示新头像
	 */
	private void upTouxiang(Intent data) {
		// final so the success callback can show and store the same bitmap.
		final Bitmap photo;
		RequestParams params = new RequestParams();
		try {
			// extractThumbnail scales and center-crops to exactly 200x200, so a 1000x800 photo
			// loses part of its width.
			photo = ThumbnailUtils.extractThumbnail(MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData()), 200, 200);
			// The same file name is used every time, so each pick overwrites the last one.
			File file = new File(getCacheDir(), "touxiang.jpg");
			FileOutputStream out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			params.put("img", file);
		} catch (Exception e) {
			Toast.makeText(this, "图片读取失败", 500).show();
			// Any failure returns before the dialog is shown or a request is sent.
			return;
		}
		showDialog(this, "");
		HttpUtil.get(AllStaticMessage.URL_touxiang + AllStaticMessage.mUser.getId(), params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						// The local bitmap shows at once; getData then loads the server's Img,
						// which replaces it once it arrives.
						mImageView.setImageBitmap(photo);
						AllStaticMessage.mBit_touxiang = photo;
						AllStaticMessage.touxiang = true;
						getData();
					} else {
						Toast.makeText(SinglePersonActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(SinglePersonActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
		});
	}
}
