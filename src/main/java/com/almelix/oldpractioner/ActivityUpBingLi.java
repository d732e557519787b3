package com.almelix.oldpractioner;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.adapter.BingLi_GridView_Adapter;
import com.almelix.patient.R;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建病历:为typename(自己、爱人……)写标题和内容,可附相册里的图片;保存成功返回RESULT_OK
 */
public class ActivityUpBingLi extends BaseActivity {
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * Absolute paths in pick order; index i names both the cached file and the param "img"+i.
	 */
	private List<String> mPics = new ArrayList<String>();
	private GridView mGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_up_bingli);
		((TextView) findViewById(R.id.up_bingli_who)).setText(getIntent().getStringExtra("typename"));
		mGridView = (GridView) findViewById(R.id.up_bingli_pic);
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.up_bingli_back:
			finish();
			break;
		case R.id.up_bingli_photo:// 添加图片
			Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
			intentFromGallery.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
			break;
		case R.id.up_bingli_ok:
			String title = ((EditText) findViewById(R.id.up_bingli_title)).getText().toString().trim();
			String text = ((EditText) findViewById(R.id.up_bingli_text)).getText().toString().trim();
			// Both fields are required after trimming, so text made only of spaces counts as
			// empty.
			if (title.equals("") || text.equals("")) {
				Toast.makeText(this, "请输入病历标题和内容", 500).show();
				break;
			}
			RequestParams params = new RequestParams();
			params.setContentEncoding("UTF-8");
			params.put("Uid", AllStaticMessage.mUser.getUid());
			params.put("TypeCome", getIntent().getStringExtra("typename"));
			params.put("title", title);
			params.put("contest", text);
			// If a file can't be added, the exception ends the loop and later images are left out,
			// but the request is still sent.
			try {
				for (int i = 0; i < mPics.size(); i++) {
					params.put("img" + i, new File(mPics.get(i)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			showDialog(this, "");
			upBingLi(params);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, cancelled picks and null data.
		if (requestCode != IMAGE_REQUEST_CODE || resultCode != RESULT_OK || data == null) {
			return;
		}
		try {
			// 长边缩到800再存成jpg,上传时用
			Bitmap photo = MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
			// For example, 1600x1200 gives scale 0.5 and becomes 800x600; 640x480 gives 1.25 and
			// is left as it is, never scaled up.
			float scale = 800f / Math.max(photo.getWidth(), photo.getHeight());
			if (scale < 1) {
				photo = Bitmap.createScaledBitmap(photo, (int) (photo.getWidth() * scale), (int) (photo.getHeight() * scale), true);
			}
			// The name comes from the current count: the first pick is bingli0.jpg and the second
			// bingli1.jpg, so names don't collide within one screen.
			File file = new File(getCacheDir(), "bingli" + mPics.size() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			// The path is added only after the file is written; any earlier failure leaves mPics
			// unchanged and shows the read-failed toast.
			mPics.add(file.getAbsolutePath());
			// A new adapter is built each time, so every image in the grid reloads.
			mGridView.setAdapter(new BingLi_GridView_Adapter(this, TextUtils.join(",", mPics), "file://"));
		} catch (Exception e) {
			Toast.makeText(this, "图片读取失败", 500).show();
		}
	}

	private void upBingLi(RequestParams params) {
		HttpUtil.get(AllStaticMessage.URL_add_bingli, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						Toast.makeText(ActivityUpBingLi.this, "保存成功", 500).show();
						setResult(RESULT_OK);
						finish();
					} else {
						Toast.makeText(ActivityUpBingLi.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(ActivityUpBingLi.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
		});
	}
}
