/*
 * Sends HTTP requests for a single owner. requestParams sends one request and reports to a
 * ResultInterface; requestMultParams sends one request per URL and reports each reply, with its
 * index, to a NetRequestReturnInterface. Each NetRequestUtil keeps its own interfaces, handler and
 * result, so separate instances do not share callbacks. The callbacks read the interface fields
 * when a response arrives, so whichever interface is set at that moment receives it. Every success
 * body or failure message is also stored in result, which getResult returns; with several requests
 * in flight, result holds whichever finished last.
 */
package com.jalbetia.ulife.util;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.jalbetia.ulife.interfaces.NetRequestReturnInterface;
import com.jalbetia.ulife.interfaces.ResultInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 网络请求的封装 返回的结果为String类型 回调 此类的适用环境:包含有Handler句柄 的网络请求
 * 
 */

public class NetRequestUtil {
	 /**
	  * Starts empty and is replaced by each response body or error message; it reflects the latest
	  * callback to run, not any particular request.
	  */
	 private String result = "";
	private Context context;

	private NetRequestReturnInterface netRequestReturnInterface;
	private ResultInterface resultObject;
	public HttpHandler<String> handler;

	public void setNetRequestReturnInterface(
			NetRequestReturnInterface netRequestReturnInterface) {
		this.netRequestReturnInterface = netRequestReturnInterface;
	}

	public HttpHandler<String> getHandler() {
		return handler;
	}

	public void setHandler(HttpHandler<String> handler) {
		this.handler = handler;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setResultInterface(ResultInterface resultObject) {
		this.resultObject = resultObject;
	}

	/**
	 * The constructor only stores the context; the request methods build their own HttpUtils on
	 * each call.
	 */
	public NetRequestUtil(Context context) {
		this.context = context;
	}

	public void requestParams(HttpRequest.HttpMethod httpMethod, String url) {
		requestParams(httpMethod, url, null, null);
	}

	// 用map做参数的形式
	public void requestParams(HttpRequest.HttpMethod httpMethod, String url,
			Map<String, String> map) {

		requestParams(httpMethod, url, map, null);
	}

	// 这个方法是入口方法
	// 请求一次接口通过这个方法入口
	public void requestParams(HttpRequest.HttpMethod httpMethod, String bodyUrl,
			Map<String, String> map, Map<String, File> fileMap) {
		// Timeout argument is 50000 ms, and a cache expiry of 0 stops xUtils from reusing an
		// earlier cached response for this request.
		HttpUtils httpUtils = new HttpUtils(50000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		String url = bodyUrl;
		final RequestParams params = new RequestParams();
		if (map != null) {
			Set set = map.keySet();
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				String value = map.get(key);
				// Map entries go in the query string for GET and in the body for every other
				// method, so {page=2} becomes ?page=2 for GET.
				if (httpMethod.equals(HttpRequest.HttpMethod.GET)) {
					params.addQueryStringParameter(key, value);
				} else {
					params.addBodyParameter(key, value);
				}

			}
		}
		if (fileMap != null) {

			// The file map and each key/file pair are logged before each file is added as a body
			// parameter, whatever the method.
			LogUtil.e("xxxx", "fileMap2:" + fileMap.toString());
			Set set = fileMap.keySet();
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) {
				String key = iterator.next().toString();
				File value = fileMap.get(key);
				params.addBodyParameter(key, value);
				LogUtil.e("------", "key:" + key + "  |value:" + value);

				LogUtil.e("key:" + key + "==value:" + value);

			}
		}
		// 没有参数时直接请求
		if (map == null && fileMap == null) {
			handler = httpUtils.send(httpMethod, url,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							super.onLoading(total, current, isUploading);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// The body is stored before notifying, so getResult called inside
							// onResultSuccess already returns it.
							result = responseInfo.result;
							resultObject.onResultSuccess(result);
						}

						@Override
						public void onFailure(HttpException exception,
								String errorMsg) {
							// Failures also overwrite result, with the error message, so result
							// alone cannot tell success from failure.
							result = errorMsg;
							resultObject.onResultFail(result);
						}

						@Override
						public void onCancelled() {
							super.onCancelled();
							// Cancellation leaves result unchanged and calls onResultCancelled.
							resultObject.onResultCancelled();
						}
					});
		} else {
			handler = httpUtils.send(httpMethod, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							result = responseInfo.result;
							resultObject.onResultSuccess(result);
						}

						@Override
						public void onFailure(HttpException exception,
								String errorMsg) {
							result = errorMsg;
							resultObject.onResultFail(result);
						}

						@Override
						public void onCancelled() {
							super.onCancelled();
							resultObject.onResultCancelled();
						}
					});

		}

	}

	// //////////////////////////////////////////////一次性请求多个接口的方法/////////////////////////////////////////////////////////////////////////////

	
	private int count = 0;
	private boolean isFirstRequest = true;

	/**
	 * 支持一次请求多个接口，并将结果返回 注意多个接口的数据请求一定要只有map或file的中的一个(这种方式的请求是取得了各接口的数据)
	 * 
	 * @param httpMethod
	 *            请求方式
	 * @param url
	 *            数组的形式(集合以包含多个接口的请求路径)
	 * */
	public void requestMultParams(HttpRequest.HttpMethod httpMethod, String[] url) {
		// With no maps, every URL in the batch takes the final no-params branch.
		requestMultParams(httpMethod, url, null, null);
	}

	public void requestMultParams(HttpRequest.HttpMethod httpMethod,
			String[] url,
			ArrayList<HashMap<String, String>> list) {

		requestMultParams(httpMethod, url, list, null);
	}

	public void requestMultParams(HttpRequest.HttpMethod httpMethod,
			String[] bodyUrl,
			ArrayList<HashMap<String, String>> list,
			ArrayList<HashMap<String, File>> fileList) {

		// Batch requests use a 5000 ms timeout, and each HttpUtils instance is built once per
		// batch and shared by all its URLs.
		HttpUtils httpUtils = new HttpUtils(5000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		// 里面有多个请求
		for (int i = 0; i < bodyUrl.length; i++) {
			// These are copied into finals because the anonymous callbacks need values fixed at
			// this iteration, not the loop variable.
			final int pos = i;
			final String url = bodyUrl[i];
			LogUtil.e("url-->" + url);
			// The map for URL i is logged using the same index rule as the lookup below.
			LogUtil.e("list-->" + String.valueOf(list != null && list.size() > 0 ? list.get(i) : null));
			final RequestParams params = new RequestParams();
			HashMap<String, String> map = null;
			HashMap<String, File> fileMap = null;

			// 因为接口个数与其参数个数一致 所以很容易就根据当前循环的次数i找到其对应的参数

			if (list != null && list.size() > 0) {
				map = list.get(i);
			}
			if (fileList != null && fileList.size() > 0) {
				fileMap = fileList.get(i);

			}

			if (map != null) {
				Set set = map.keySet();
				Iterator iterator = set.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					String value = map.get(key);
					if (httpMethod.equals(HttpRequest.HttpMethod.GET)) {
						params.addQueryStringParameter(key, value);
					} else {
						params.addBodyParameter(key, value);
					}

				}
			}
			if (fileMap != null) {
				Set set = fileMap.keySet();
				Iterator iterator = set.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					File value = fileMap.get(key);
					params.addBodyParameter(key, value);

				}
			}
			// The branch is picked by map first, then fileMap, otherwise a plain send. For map
			// {q=1} with fileMap {img=f}, the first branch runs and params hold both q and img.
			if (map != null && map.size() != 0) {
				handler = httpUtils.send(httpMethod, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								// The pos captured for this URL tells the receiver which request
								// this reply belongs to.
								result = responseInfo.result;
								LogUtil.e("进入此有map参数的方法", pos + "," + result);
								netRequestReturnInterface.onResultSuccess(
										result, pos);
							}

							@Override
							public void onFailure(HttpException exception,
									String errorMsg) {
								result = errorMsg;
								netRequestReturnInterface.onResultFail(result, pos);
							}

							@Override
							public void onCancelled() {
								super.onCancelled();
								// Cancellation carries no index, so the receiver cannot tell which
								// URL in the batch was cancelled.
								netRequestReturnInterface.onNetResultCancelled();
							}
						});
			} else if (fileMap != null && fileMap.size() != 0) {
				handler = httpUtils.send(httpMethod, url, params,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								count++;
								if (count == bodyUrl.length) {
								}
								result = responseInfo.result;
								LogUtil.e("params onSuccess", "pos:" + pos
										+ "," + result);
								netRequestReturnInterface.onResultSuccess(
										result, pos);
							}

							@Override
							public void onFailure(HttpException exception,
									String errorMsg) {
								result = errorMsg;
								netRequestReturnInterface.onResultFail(
										result, pos);
							}

							@Override
							public void onCancelled() {
								super.onCancelled();
								netRequestReturnInterface.onNetResultCancelled();
							}
						});
			} else {
				// This branch is reached when neither map has entries, so there are no parameters
				// to send.
				handler = httpUtils.send(httpMethod, url,
						new RequestCallBack<String>() {
							@Override
							public void onStart() {
								super.onStart();
								if (isFirstRequest) {
								}
								// The flag turns false when the first no-params request starts and
								// stays false for this instance.
								isFirstRequest = false;
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								super.onLoading(total, current, isUploading);
							}

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								count++;
								if (count == bodyUrl.length) {
								}
								result = responseInfo.result;
								LogUtil.e("onSuccess", "pos:" + pos + ","
										+ result);
								netRequestReturnInterface.onResultSuccess(
										result, pos);
							}

							@Override
							public void onFailure(HttpException exception,
									String errorMsg) {
								// The error message replaces result as well, so after a mixed
								// batch result may hold either a body or an error.
								result = errorMsg;
								netRequestReturnInterface.onResultFail(
										result, pos);
							}

							@Override
							public void onCancelled() {
								super.onCancelled();
								netRequestReturnInterface.onNetResultCancelled();
							}
						});
			}
		}
	}
}
