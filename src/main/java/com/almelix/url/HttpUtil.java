/*
 * Wraps one static loopj AsyncHttpClient shared by every caller, so its settings and per-request
 * contexts apply app-wide. The Context-taking get tags the request with that Context for loopj's
 * per-context bookkeeping. The params overload chooses between GET and a multipart POST by asking
 * RequestParams which entity it would build.
 */
package com.almelix.url;

import java.io.IOException;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import android.app.Dialog;
import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

/**
 * 网络请求(AsyncHttpClient),回调在主线程;加载对话框由调用者自己显示和关闭
 */
public final class HttpUtil {

	private static AsyncHttpClient client = new AsyncHttpClient() {
		// 每个请求用自己的上下文(没有的属性读共用的):httpclient 4.5 从上下文取连接,
		// 同时进行的请求共用一个上下文时会拿到别的请求已放回的连接而失败
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
		}
	};

	/**
	 * GET请求,url已带好全部参数;请求按context记录
	 */
	public static void get(String url, Context context, Dialog dialog, JsonHttpResponseHandler handler) {
		client.get(context, url, handler);
	}

	/**
	 * 带参数的请求:参数里有文件(图片)时以POST multipart上传(url像GET一样先转成合法的),否则GET,参数拼在url后
	 */
	public static void get(String url, RequestParams params, JsonHttpResponseHandler handler) {
		// Example: params that hold only strings yield a UrlEncodedFormEntity and go out as a GET
		// with a query string; adding a File makes hasFiles true and the same call becomes a POST.
		if (hasFiles(params)) {
			client.post(AsyncHttpClient.getUrlWithQueryString(client.isUrlEncodingEnabled(), url, null), params, handler);
		} else {
			client.get(url, params, handler);
		}
	}

	// 只有普通参数时AsyncHttpClient生成表单实体,有文件或流时生成multipart实体
	private static boolean hasFiles(RequestParams params) {
		try {
			// Null params count as no files, and an IOException while building the entity also
			// falls back to GET.
			return params != null && !(params.getEntity(null) instanceof UrlEncodedFormEntity);
		} catch (IOException e) {
			return false;
		}
	}
}
