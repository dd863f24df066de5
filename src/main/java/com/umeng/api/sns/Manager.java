/*
 * Wraps the share server's HTTP calls and maps the error codes the server returns to log lines,
 * toasts or re-authorization. Each request method creates its own DefaultHttpClient and shuts it
 * down in a finally block. Every method except getUserReleatedInfo appends fixed query parameters
 * (appkey, clienttype=mobile, version) to the URL. The JSON reply is an envelope of errcode, msg
 * and data: post and checkReturn throw UMSNSException when errcode is not SnsParams.SUCCESS_CODE,
 * and a caller can hand that exception to catchedException. catchedException and its OAuth
 * callbacks use the shared SnsParams.c context for toasts, string lookups and preferences, so that
 * context must be set before any error is handled.
 */
package com.umeng.api.sns;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.umeng.api.activity.OauthActivity;
import com.umeng.api.activity.UpdateStatusActivity;
import com.umeng.api.common.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Manager {

	private static final String LOG_TAG = Manager.class.getName();
	
	/**
	 * These are resource names looked up at runtime through Util.getResourceString, so they must
	 * match the names of the string resources shipped with the app.
	 */
	private static String toastAppBlocked = "umeng_share_update_appBlocked";
	private static String toastUidNotExist = "umeng_share_update_uidNotExist";
	private static String toastSendTimeExtendLimit = "umeng_share_update_extendsSendLimit";
	private static String toastFileToLarge = "umeng_share_update_fileToLarge";
	/**
	 * This is the generic message that catchedException shows for most codes. Only 5002, 5003,
	 * 5005 and 5018 have their own resource, and 404, 5026 and 5027 show no toast at all.
	 */
	private static String toastSendFailureAlert = "umeng_share_send_failure_alert";
	
	/**
	 * Returns the raw response body, or "" if the status is outside 200-399 or any exception
	 * occurs.
	 */
	public static String getUserReleatedInfo(String url) {
		String result = "";
		// The HttpGet is built outside the try block, so a URL that cannot be parsed as a URI
		// throws IllegalArgumentException to the caller instead of returning "".
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResponse = null;
		// A new client per call means no connections are reused between calls. The shutdown in
		// finally releases this client's sockets whether the request succeeded, failed or threw.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
		try {
			 httpResponse = httpClient.execute(httpRequest);
			 if(isHttpSuccessExecuted(httpResponse)) {
				 // EntityUtils.toString decodes the body with the charset named in the response's
				 // Content-Type. If none is named, it falls back to ISO-8859-1, so non-Latin text
				 // in an unlabelled body may be garbled.
				 result = EntityUtils.toString(httpResponse.getEntity());
			 } else {
				 Log.e("UMengShare Error", httpResponse.getStatusLine().toString());
			 }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// This last catch also swallows unchecked exceptions raised while executing the
			// request or reading the body, so those cases return "" as well.
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return result;
	}
	
	/**
	 * GET请求，返回结果中的data字段
	 */
	public static String get(String imei, String appkey, String url) {
		String result = "";
		// The values are appended without URL encoding. For example, imei "123" and appkey "abc"
		// give url?imei=123&appkey=abc&clienttype=mobile&version= followed by SNS_CURRENTVERSION.
		url = new StringBuilder(url).append("?")
			.append("imei").append("=").append(imei).append("&")
			.append("appkey").append("=").append(appkey).append("&")
			.append("clienttype").append("=").append("mobile").append("&")
			.append("version").append("=").append(SnsParams.SNS_CURRENTVERSION)
			.toString();
		HttpGet httpRequest = new HttpGet(url);
		HttpResponse httpResponse = null;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpResponse = httpClient.execute(httpRequest);
			
			if(isHttpSuccessExecuted(httpResponse)) {
				result = EntityUtils.toString(httpResponse.getEntity());
				// If the body is not JSON, the JSONException lands in the generic catch below and
				// the raw body already stored in result is returned.
				JSONObject json = new JSONObject(result);
			 	// optString returns "" when "data" is absent. When "data" is a nested object, it
			 	// returns that object's JSON text.
			 	result = json.optString("data");
			} else {
				Log.e("UMengShare Error", httpResponse.getStatusLine().toString());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return result;
	}

	/**
	 * POST请求，返回结果中对应平台的数据
	 */
	public static String post(String imei, String appkey, String secret, String url, UMSnsService.SHARE_TO media) throws UMSNSException {
		String result = "";
		HttpResponse httpResponse = null;
		// This uses the same fixed query layout as get. The url must not already contain "?",
		// because a second "?" would become part of an existing query value.
		url = new StringBuilder(url).append("?")
			.append("imei").append("=").append(imei).append("&")
			.append("appkey").append("=").append(appkey).append("&")
			.append("clienttype").append("=").append("mobile").append("&")
			.append("version").append("=").append(SnsParams.SNS_CURRENTVERSION)
			.toString();
		
		HttpPost httpRequest = new HttpPost(url);
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpRequest.setHeader("imei", imei);
			httpRequest.setHeader("appkey", appkey);		
			// The secret travels only as a header, while imei and appkey are sent both in the
			// query string and as headers.
			httpRequest.setHeader("secret",secret);		
			 httpResponse = httpClient.execute(httpRequest);
			
			if(isHttpSuccessExecuted(httpResponse)) {
				 String strResult = EntityUtils.toString(httpResponse.getEntity());
				 JSONObject json = new JSONObject(strResult);
				 // optInt returns 0 when "errcode" is absent, so a body without it counts as an
				 // error and throws with whatever "msg" holds.
				 int statusCode = json.optInt("errcode");
				 if(statusCode != SnsParams.SUCCESS_CODE) {
					 result = json.optString("msg");
					 // UMSNSException matches none of the catch clauses below, so it reaches the
					 // caller. The finally block still shuts the client down first.
					 throw new UMSNSException(statusCode, result);
				 }
				 // "data" is read as a string and parsed again, so this works whether the server
				 // sends it as a nested object or as JSON text.
				 json = new JSONObject(json.optString("data"));
				 
				 // Only RENR, SINA and TENC are mapped, and SINA reads the "sina2" key. Any other
				 // media value, or a missing key, returns "".
				 if (media == UMSnsService.SHARE_TO.RENR) {
					 result = json.optString("renr");
				 }else if(media == UMSnsService.SHARE_TO.SINA) {
					 result = json.optString("sina2");
				 }else if (media == UMSnsService.SHARE_TO.TENC) {
					 result = json.optString("tenc");
				 }
			 } else {
				 Log.e("UMengShare Error", httpResponse.getStatusLine().toString());
			 }
		} catch (ClientProtocolException e) {
			// Protocol, JSON and IO failures are only printed, so the caller gets "" and cannot
			// tell them apart from a platform key that is missing.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}
	
	/**
	 * 获取HttpClient
	 */
	public static DefaultHttpClient getHttpClient() {
		// Connect and read timeouts are 20,000 ms each, with an 8 KB socket buffer.
		// getUserReleatedInfo, get and post create their own client without these params.
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 20000);
		HttpConnectionParams.setSocketBufferSize(params, 8 * 1024);
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		return httpClient;
	}
	
	/**
	 * 解析返回的结果
	 * @throws UMSNSException
	 * @throws JSONException
	 */
	private static String checkReturn(String result) throws UMSNSException, JSONException {
		// A body that is not JSON throws JSONException here. Both callers catch it and return
		// their "network_unavailable" default.
		JSONObject json = new JSONObject(result);
		String ret = "network_unavailable";
		int statusCode = json.optInt("errcode");
		if(statusCode == SnsParams.SUCCESS_CODE) {
			// If "data" is missing, optString gives "" and this constructor throws JSONException,
			// which the caller turns into "network_unavailable".
			json = new JSONObject(json.optString("data"));
			// A missing "result" field yields "", so a success envelope without it returns an
			// empty string rather than an error.
			ret = json.optString("result");
		} else {
			// The server's msg becomes the exception message. If msg is missing, the exception
			// carries "".
			ret = json.optString("msg");
			throw new UMSNSException(statusCode, ret);
		}
		return ret;
	}

	/**
	 * 向服务端提交文本内容
	 * @throws UMSNSException
	 */
	public static String post_String(Context context, String url, String content, String appKey, String secret, Location location) throws UMSNSException {
		// Stays "network_unavailable" if the request or parsing throws one of the caught
		// exceptions. A server-side errcode other than 200 reaches the caller as UMSNSException
		// from checkReturn.
		String result = "network_unavailable";
		HttpResponse httpResponse = null;
		// The fixed parameters start with "&", so url must already hold a query. For example,
		// base?uid=1 becomes base?uid=1&appkey=K&clienttype=mobile&version= followed by
		// SNS_CURRENTVERSION.
		url = new StringBuilder(url)
			.append("&").append("appkey").append("=").append(appKey).append("&")
			.append("clienttype").append("=").append("mobile").append("&")
			.append("version").append("=").append(SnsParams.SNS_CURRENTVERSION)
			.toString();
		
		HttpPost httpRequest = new HttpPost(url);
		DefaultHttpClient httpclient = getHttpClient();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The server reads the status text from the form field named "content". An empty string is
		// sent as is, and the server decides whether to reject it.
		params.add(new BasicNameValuePair("content", content));
		// 添加地理位置信息
		if(UMSnsService.UseLocation && location != null) {
			// Latitude and longitude go out as the decimal text of the doubles, for example
			// "39.9". gpst is the fix time from Location.getTime, in milliseconds since the epoch.
			params.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
			params.add(new BasicNameValuePair("long", String.valueOf(location.getLongitude())));
			params.add(new BasicNameValuePair("gpst", String.valueOf(location.getTime())));
		}
		
		httpRequest.setHeader("appkey", appKey);
		httpRequest.setHeader("secret",secret);	
		// 设置编码
		try {
			// UrlEncodedFormEntity throws UnsupportedEncodingException if UTF-8 is unavailable.
			// That is an IOException, so it is caught below and the result stays
			// "network_unavailable".
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			 httpResponse = httpclient.execute(httpRequest);
			
			 if(isHttpSuccessExecuted(httpResponse)) {
				 String strResult = EntityUtils.toString(httpResponse.getEntity());
				 Log.i("UMengShare", "response:" + strResult);
				 // strResult is kept separate from result so that a JSONException from checkReturn
				 // leaves result at "network_unavailable" instead of the raw body. A
				 // UMSNSException thrown by checkReturn passes on to the caller.
				 result = checkReturn(strResult);
			 } else {
				 Log.e("UMengShare Error", httpResponse.getStatusLine().toString());
				 result = "network_unavailable";
			 }
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * 向服务端提交图片内容
	 * @param file 提交的图片
	 * @throws UMSNSException
	 */
	public static String post_Image(Context context, String url, String content, byte[] file, String appKey, String secret, Location location) throws UMSNSException {
		
		// Images over 2,000,000 bytes are refused before any request is built, and the caller gets
		// the sentinel "to_large" instead of an exception.
		if(file.length > SnsParams.MAXIMGSIZE) {
			// A null file throws NullPointerException at the length check, before this sentinel
			// can be returned.
			return "to_large";
		}
		
		// As in post_String, the url must already contain "?" because the fixed parameters start
		// with "&".
		url = new StringBuilder(url)
			.append("&").append("appkey").append("=").append(appKey).append("&")
			.append("clienttype").append("=").append("mobile").append("&")
			.append("version").append("=").append(SnsParams.SNS_CURRENTVERSION)
			.toString();
		
		StringBody strBody = null;
		// The part's file name is the current time in milliseconds plus ".png", whatever format
		// the bytes are actually in.
		ByteArrayBody byteBody = new ByteArrayBody(file, System.currentTimeMillis() + ".png");
		try {
			// The content part uses the platform default charset, while post_String sends its form
			// as UTF-8.
			strBody = new StringBody(content, Charset.defaultCharset());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			// This sentinel is returned before any network work, so callers that compare against
			// "network_unavailable" or "to_large" must also check for it.
			return "invalid content";
		}
		
		// 设置提交模式
		MultipartEntity params = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		// The server reads the image from the "upimg" part and the text from the "content" part.
		// BROWSER_COMPATIBLE mode writes only the name and file name headers for each part.
		params.addPart("upimg", byteBody);
		params.addPart("content", strBody);
		// 添加地理位置信息
		if(UMSnsService.UseLocation && location != null) {
			// If one location part fails to encode, the remaining location parts are skipped but
			// the upload still goes ahead.
			try {
				// These are the same field names and formats that post_String uses, but each one
				// is sent as a separate multipart text part.
				params.addPart("lat", new StringBody(String.valueOf(location.getLatitude()), Charset.defaultCharset()));
				params.addPart("long", new StringBody(String.valueOf(location.getLongitude()), Charset.defaultCharset()));
				params.addPart("gpst", new StringBody(String.valueOf(location.getTime()), Charset.defaultCharset()));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		HttpPost httppost = new HttpPost(url);
		httppost.setEntity(params);
		
		httppost.setHeader("appkey", appKey);
		httppost.setHeader("secret", secret);		
		
		DefaultHttpClient httpClient = getHttpClient();
		String ret = "network_unavailable";
		try {
			// ClientProtocolException is a subclass of IOException, so protocol errors are caught
			// by the IOException clause below and leave "network_unavailable".
			HttpResponse httpResponse = httpClient.execute(httppost);
			
			if(isHttpSuccessExecuted(httpResponse)) {
				String json = EntityUtils.toString(httpResponse.getEntity());
				Log.i("UMengShare", "response:" + json);
				// Only JSONException and IOException are caught below, so a UMSNSException from
				// checkReturn reaches the caller after the client is shut down.
				ret = checkReturn(json);
			} else {
				 Log.e("UMengShare Error", httpResponse.getStatusLine().toString());
				 ret = "network_unavailable";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return ret;
	}
	
	/**
	 * 当返回的httpresponse的code在200-400间时，判断http执行成功；否则为失败
	 */
	public static boolean isHttpSuccessExecuted(HttpResponse httpResponse) {
		// Any status from 200 to 399 counts as success, so a 3xx body is read and parsed like a
		// 2xx one.
		int statusCode = httpResponse.getStatusLine().getStatusCode();
		return statusCode > SnsParams.MIN_HTTPSTATUSCODE && statusCode < SnsParams.MAX_HTTPSTATUSCODE;
	}
	
	/**
	 * Starts the activity without FLAG_ACTIVITY_NEW_TASK, so context should be an Activity.
	 */
	public static void jumpToAuth(Context context) {
		Intent intent = new Intent(context, OauthActivity.class);
		// If context is not an Activity, Android rejects this start because no task is given.
		context.startActivity(intent);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, such as an application
	 * context.
	 */
	public static void jumpToUpdateStatus(Context context) {
		Intent intent = new Intent(context, UpdateStatusActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * 异常捕捉
	 */
	public static void catchedException(UMSNSException e) {
		// The code comes from the server's errcode through UMSNSException. 404 and the 5001 to
		// 5103 range are handled explicitly.
		int errorCode = e.getErrorCode();
		// A single Toast variable is reused, and each case that shows a message assigns it before
		// use.
		Toast toast;
		
		Log.e("UMengShare Exception", e.getMessage());

		// Unlisted codes fall through to the generic send-failure toast.
		switch(errorCode) {
		case 5001:
			Log.e("UMengShare Exception", "invalid whale key, please check your whale key!");
			// Toast.makeText needs a thread with a prepared Looper and a non-null SnsParams.c.
			// Calling this from a plain worker thread throws a RuntimeException.
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			// Gravity.CENTER with a y offset of 120 puts the toast 120 pixels below the centre of
			// the screen. Every toast in this switch uses the same placement.
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			
			break;
			
		case 5002:
			Log.e("UMengShare Exception", "this app has been blocked!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastAppBlocked), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;

		case 404:
			Log.e("UMengShare Exception", "umeng_key not found!");
			// A missing key is only logged, so the user sees nothing for this code.
			break;
			
		case 5003:
			Log.e("UMengShare Exception", "userid not exists, please binding your count!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastUidNotExist), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5004:
			Log.e("UMengShare Exception", "error occurred!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5005:
			Log.e("UMengShare Exception", "hit the rat limit, please make sure the sending number is less than 60 per hour!");
			// This is one of the few cases with its own message, so its resource name must exist
			// alongside the generic one.
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendTimeExtendLimit), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5006:
			Log.e("UMengShare Exception", "must have content, make sure the sending content is not null!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5007:
			Log.e("UMengShare Exception", "content is empty, make sure the sending content is not empty!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5008:
			Log.e("UMengShare Exception", "invalid content!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5010:
			Log.e("UMengShare Exception", "failed!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5011:
			Log.e("UMengShare Exception", "the key you use is not oauthed!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5012:
			Log.e("UMengShare Exception", "Error resolving json info!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5013:
			Log.e("UMengShare Exception", "must contain appkey and app secret!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5014:
			Log.e("UMengShare Exception", "must contain email, status, key and secret of sina/tencent/renren!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5015:
			Log.e("UMengShare Exception", "Json parameter error!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5016:
			Log.e("UMengShare Exception", "must contain umeng key in json!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5017:
			Log.e("UMengShare Exception", "content length exceeded!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
		
		case 5018:
			Log.e("UMengShare Exception", "image size exceeded!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastFileToLarge), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
		
		case 5019:
			Log.e("UMengShare Exception", "invalid image type!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5023:
			Log.e("UMengShare Exception", "must use POST method!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5024:
			Log.e("UMengShare Exception", "oauth token not found!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		//invalid appkey or imei or email or password
		case 5025:
			Log.e("UMengShare Exception", "invalid appkey or imei or email or password!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5026:		
			// Instead of a toast, this case starts a new Renren authorization. The send that
			// failed is not retried afterwards.
			Log.e("UMengShare Exception", "please rebinding renren account!");
			// On success the new uid and access token are saved to the private "SNS" preferences
			// and the nickname is reset to null. Each value is committed separately.
			UMSnsService.OauthCallbackListener mListener = new UMSnsService.OauthCallbackListener() {	
				@Override
				public void onComplete(Bundle value, UMSnsService.SHARE_TO plat) {
					String uid = value.getString("uid");
					SharedPreferences sp = SnsParams.c.getSharedPreferences("SNS", Context.MODE_PRIVATE);
					// The three writes are separate commits, so an interruption between them can
					// leave the uid updated while the token is still old.
					sp.edit().putString("renr_uid", uid).commit();
					sp.edit().putString("renr_token", value.getString("accesstoken")).commit();
					// The nickname is reset to null so that a stale name is not shown with the new
					// uid.
					sp.edit().putString("renr_nick", null).commit();
				}
				
				@Override
				public void onError(UMSNSException e, UMSnsService.SHARE_TO plat) {
					e.printStackTrace();
				}
			};
			// Authorization runs against SnsParams.c, so the listener's preference writes go to
			// that context's "SNS" file.
			UMSnsService.oauthRenr(SnsParams.c, mListener);
			break;
			
		case 5027:
			// Sina re-authorization stores sina_uid, sina_token and a null sina_nick in the same
			// "SNS" preferences. As with Renren, the failed status is not sent again.
			Log.e("UMengShare Exception", "Sina OAuth token expire!");
			UMSnsService.OauthCallbackListener mListener2 = new UMSnsService.OauthCallbackListener() {	
				@Override
				public void onComplete(Bundle value, UMSnsService.SHARE_TO plat) {
					String uid = value.getString("uid");
					SharedPreferences sp = SnsParams.c.getSharedPreferences("SNS", Context.MODE_PRIVATE);
					sp.edit().putString("sina_uid", uid).commit();
					sp.edit().putString("sina_token", value.getString("accesstoken")).commit();
					sp.edit().putString("sina_nick", null).commit();
				}
				
				@Override
				public void onError(UMSNSException e, UMSnsService.SHARE_TO plat) {
					e.printStackTrace();
				}
			};
			// The listener only updates preferences when authorization completes, and onError only
			// prints the stack trace.
			UMSnsService.oauthSina(SnsParams.c, mListener2);
			break;
			
		case 5100:
			Log.e("UMengShare Exception", "<sina platform error!>");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5101:
			Log.e("UMengShare Exception", "<tenc platform error>!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5102:
			Log.e("UMengShare Exception", "<renr platform error>!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		case 5103:
			Log.e("UMengShare Exception","<renren platform error>!");
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
			
		default:
			Log.e("UMengShare Exception", "Unknown error occured!");
			// Any code not listed above, including codes the server adds later, ends here with the
			// generic send-failure toast.
			toast = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendFailureAlert), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 120);
			toast.show();
			break;
		}
	}
	
}
