/*
 * Shared static helpers: a loading dialog, image display options, text cleanup for server HTML,
 * phone and email checks, network and storage checks, reading assets, sizing image areas and
 * WebView setup. The only state is the static tag, which one screen writes and another reads.
 */
package com.almelix.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.almelix.oldpractioner.Activity_Manage_Address;
import com.almelix.patient.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 公用工具
 */
public class MyTools {

	/**
	 * 商城分类编号("01".."07"),商城页写入,商品列表读出
	 */
	public static String tag;

	/**
	 * 加载对话框,由调用者show()
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {
		// The view is inflated without a parent, so the dialog's CustomDialog style controls its
		// sizing.
		View v = LayoutInflater.from(context).inflate(R.layout.all_dialog, null);
		v.findViewById(R.id.loadingImageView).startAnimation(
				AnimationUtils.loadAnimation(context, R.anim.progress_round));
		((TextView) v.findViewById(R.id.id_tv_loadingmsg)).setText(msg);
		Dialog loadingDialog = new Dialog(context, R.style.CustomDialog);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}

	/**
	 * 图片显示配置:加载中、地址为空、加载失败都显示drawableId,缓存到内存和磁盘
	 */
	public static DisplayImageOptions createOptions(int drawableId) {
		// RGB_565 uses 2 bytes per pixel instead of 4, which halves the memory of cached bitmaps
		// at the cost of transparency.
		return new DisplayImageOptions.Builder().showImageOnLoading(drawableId)
				.showImageForEmptyUri(drawableId).showImageOnFail(drawableId)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * 去除服务器文本里奇怪的字符串:HTML标签、&nbsp;等实体、回车和制表符
	 */
	public static String replace(String str) {
		if (str == null) {
			return "";
		}
		// Order matters: &nbsp; becomes a space before the other entities are dropped. For
		// example, "<p>a&nbsp;b&amp;</p>\r" becomes "a&nbsp;b&amp;", then "a b&amp;", then "a b".
		// Newlines ("\n") are kept.
		return str.replaceAll("<[^>]*>|\r|\t", "").replace("&nbsp;", " ")
				.replaceAll("&[a-zA-Z]+;", "").trim();
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 手机号:1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// The second digit must be 3 to 9, so an 11-digit number starting with 12 is rejected, and
		// so is null.
		return mobiles != null && mobiles.matches("1[3-9]\\d{9}");
	}

	public static boolean isEmail(String email) {
		return RegExpValidatorUtils.isEmail(email);
	}

	/**
	 * 网络是否可用
	 */
	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as unavailable, as does one that is present but not connected.
		return info != null && info.isConnected();
	}

	/**
	 * SD卡是否可用
	 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 读取assets里的文本文件
	 */
	public static String getFromAssets(String fileName, Context context) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Bytes are collected first and decoded as UTF-8 once at the end, so multi-byte
			// characters split across chunk edges stay intact.
			while ((count = in.read(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			// A missing or unreadable asset gives an empty string, so the caller cannot tell it
			// from an empty file.
			return "";
		}
	}

	/**
	 * JSON数组转成列表,解析不了时返回空列表
	 */
	public static <T> List<T> getListFromJSON(Class<T> t, String json) {
		return Activity_Manage_Address.getListFromJSON(t, json);
	}

	/**
	 * 动态设置轮播图片区域的大小:宽为屏幕宽,高为宽的一半
	 */
	public static void setLayoutHight(RelativeLayout layout, int width, int height, Context context) {
		// Only width is used, and the height argument and context are ignored; a 1080 px width
		// gives a 540 px height.
		setHeight(layout, width / 2);
	}

	/**
	 * 食疗页的两个图片区域:高为屏幕宽的三分之一
	 */
	public static void set_ShiLiao_LayoutHight(RelativeLayout layout, int width, int height, Context context) {
		// A 1080 px width gives a 360 px height; the other arguments are ignored.
		setHeight(layout, width / 3);
	}

	private static void setHeight(View view, int height) {
		// The view must already have layout params, as it does once inflated inside a parent.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = height;
		view.setLayoutParams(params);
	}

	/**
	 * WebView设置:启用JavaScript,UTF-8,页面内的链接仍在本WebView打开
	 */
	public static void webviewRegister(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		// Without a WebViewClient, clicked links would be handed to an outside browser; a plain
		// one keeps them loading in this WebView.
		webView.setWebViewClient(new WebViewClient());
	}
}
