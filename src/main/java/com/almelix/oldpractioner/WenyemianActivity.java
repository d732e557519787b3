/*
 * Lets the user ask a free consultation: pick a department from a dialog, choose a sex, enter an
 * age and a description, then submit them to the server. The department names and ids arrive as
 * two parallel intent lists, and the chosen id is kept in keshi until submission. doclick checks
 * the inputs and builds the request parameters, and tijiao sends them. The loading dialog shown
 * before sending is closed on every response path.
 */
package com.almelix.oldpractioner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.patient.R;
import com.almelix.url.AllStaticMessage;
import com.almelix.url.HttpUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 问页面(旧首页的在线问诊):选科室(keshiname/keshiId)、性别、年龄,写病情后提交免费咨询
 */
public class WenyemianActivity extends BaseActivity {
	/**
	 * Parallel lists, where index i of keshiname is the label for index i of keshiId; both extras
	 * must be present and the same length, or the picker fails.
	 */
	private ArrayList<String> keshiname, keshiId;
	/**
	 * An empty string means no department picked yet; submission is refused until the dialog sets
	 * an id.
	 */
	private String keshi = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenyemian);
		keshiname = getIntent().getStringArrayListExtra("keshiname");
		keshiId = getIntent().getStringArrayListExtra("keshiId");
	}

	public void doclick(View v) {
		switch (v.getId()) {
		case R.id.ll_wenyemian_linearlayout:// 选科室
			new AlertDialog.Builder(this).setItems(keshiname.toArray(new String[0]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The row index the user taps maps the shown name to its id, so the order of
					// the two lists must match.
					keshi = keshiId.get(which);
					((TextView) findViewById(R.id.tv_wenyemian_keshi)).setText(keshiname.get(which));
				}
			}).show();
			break;
		case R.id.b_wenyemian_tijiao:
			String age = ((EditText) findViewById(R.id.tv_wenyemian_nianlin)).getText().toString().trim();
			String content = ((EditText) findViewById(R.id.et_wenyemian_EditText)).getText().toString().trim();
			// All three inputs are trimmed first, so input made only of spaces also counts as
			// missing.
			if (keshi.equals("") || age.equals("") || content.equals("")) {
				Toast.makeText(this, "请选择科室并填写年龄和病情", 500).show();
				break;
			}
			RequestParams params = new RequestParams();
			params.setContentEncoding("UTF-8");
			params.put("Uid", AllStaticMessage.mUser.getUid());
			params.put("keshiId", keshi);
			// Sex is sent as "1" when the iv_wenyemian_nan radio button is checked and as "2" in
			// every other case.
			params.put("sex", ((RadioButton) findViewById(R.id.iv_wenyemian_nan)).isChecked() ? "1" : "2");
			params.put("age", age);
			params.put("content", content);
			showDialog(this, "");
			tijiao(params);
			break;
		default:
			break;
		}
	}

	private void tijiao(RequestParams params) {
		HttpUtil.get(AllStaticMessage.URL_Usertijiao, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Status is compared as the string "true"; on any other value the server's Results
				// text is shown and the screen stays open for a retry.
				super.onSuccess(statusCode, headers, response);
				try {
					if (response.getString("Status").equals("true")) {
						Toast.makeText(WenyemianActivity.this, "免费咨询成功!", 500).show();
						finish();
					} else {
						Toast.makeText(WenyemianActivity.this, response.getString("Results"), 500).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This sits after the try/catch so the dialog also closes when the response lacks
				// the expected keys.
				closeDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Toast.makeText(WenyemianActivity.this, "对不起,请稍后重试", 500).show();
				closeDialog();
			}
		});
	}
}
