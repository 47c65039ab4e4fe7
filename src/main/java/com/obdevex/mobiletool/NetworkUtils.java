package com.obdevex.mobiletool;

import android.content.Context;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.util.Map;

/**
 * One request to the server through android-query; the reply, parsed as the asked type (XmlDom,
 * String, JSONObject...), goes to the NetworkResult callbacks on the UI thread.
 */
public class NetworkUtils {
	public enum NetworkFialEnum {
		// No reply (no connection, host unreachable, timeout)
		NETWORK_ERROR,
		// The server answered with an HTTP error
		SERVER_ERROR,
		// The reply was empty or not of the asked type
		DATA_ERROR
	}

	public interface NetworkResult<T> {
		void onStart(String message);

		void onSuccess(T data, String message);

		void onFail(NetworkFialEnum fail, String message, String url);

		void onStop(String message);
	}

	/**
	 * isPost: send params as a form POST (otherwise they are appended to the URL);
	 * useCache: allow android-query's file cache for the reply.
	 */
	public static <T> void goNetWork(Context context, String url, Map<String, Object> params, Class<T> type,
			boolean isPost, boolean useCache, final NetworkResult<T> listener) {
		String reqUrl = url;
		if (!isPost && params != null && params.size() > 0) {
			StringBuilder sb = new StringBuilder(url);
			char sep = url.contains("?") ? '&' : '?';
			for (Map.Entry<String, Object> e : params.entrySet()) {
				sb.append(sep).append(UrlEncode.encode(e.getKey())).append('=')
						.append(UrlEncode.encode(e.getValue() == null ? "" : e.getValue().toString()));
				sep = '&';
			}
			reqUrl = sb.toString();
		}
		AjaxCallback<T> cb = new AjaxCallback<T>() {
			@Override
			public void callback(String url, T data, AjaxStatus status) {
				String message = status.getMessage();
				if (data != null) {
					listener.onSuccess(data, message);
				} else if (status.getCode() == AjaxStatus.NETWORK_ERROR) {
					listener.onFail(NetworkFialEnum.NETWORK_ERROR, status.getError() != null ? status.getError() : message, url);
				} else if (status.getCode() >= 300) {
					listener.onFail(NetworkFialEnum.SERVER_ERROR, message, url);
				} else {
					listener.onFail(NetworkFialEnum.DATA_ERROR, message, url);
				}
				listener.onStop(message);
			}
		};
		cb.url(reqUrl).type(type).fileCache(useCache);
		if (isPost && params != null)
			cb.params(params);
		listener.onStart(reqUrl);
		new AQuery(context).ajax(cb);
	}
}
