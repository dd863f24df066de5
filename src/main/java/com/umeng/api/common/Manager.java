/*
 * Talks to a share server over HTTP and turns its replies and error codes into return strings, log
 * lines, toasts or new authorization flows. Each request helper appends the app key, client type
 * and version to the url, runs the request on its own client, treats only statuses inside the
 * SnsParams range as success and shuts that client down in finally. Replies use a JSON envelope of
 * errcode, msg and data, where data is itself a JSON string. catchedException stores the failed
 * status and context in static fields before it may start executeUpdateBackground, which resends
 * using them.
 */
package com.umeng.api.common;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.umeng.api.activity.OauthActivity;
import com.umeng.api.activity.UpdateStatusActivity;
import com.umeng.api.sns.SnsParams;
import com.umeng.api.sns.UMSNSException;
import com.umeng.api.sns.UMSnsService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Manager {
	
	/**
	 * Sends a GET request to the given URL and returns the response body.
	 * 
	 * @param url the request address
	 * @return The response body, or an empty string on failure.
	 */
	public static String getUserReleatedInfo(String url) {
		// Starts empty, so a non-success status or any exception yields an empty string.
		String mInfo = "";
		HttpGet mHttpGet = new HttpGet(url);

		HttpResponse mResponse = null;
		DefaultHttpClient mHttpClient = new DefaultHttpClient();

		try {
			mResponse = mHttpClient.execute(mHttpGet);

			if (isHttpSuccessExecuted(mResponse)) {
				
				HttpEntity mEntity = mResponse.getEntity();
				mInfo = EntityUtils.toString(mEntity);

			} else {
				// A non-success status is only logged; the caller sees the empty string.
				Log.e("UMengShare Error", mResponse.getStatusLine().toString());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on every path, including after exceptions, so each call releases the
			// connections of the client it created.
			mHttpClient.getConnectionManager().shutdown();
		}

		return mInfo;
	}
	

	/**
	 * Sends a GET request with the IMEI and app key appended to the URL.
	 * 
	 * @param imei the device IMEI
	 * @param umengKey the app key
	 * @param url the request address
	 * @return The "data" field of the response, or an empty string on failure.
	 */
	public static String get(String imei, String umengKey, String url) {

		String str = "";
		// Appends the query after a literal ?, so url "u" with imei "1" and key "k" becomes
		// u?imei=1&appkey=k&clienttype=mobile&version=1.3.
		StringBuilder header_param = new StringBuilder(url);
		header_param.append("?").append("imei").append("=").append(imei)
				.append("&").append("appkey").append("=")
				.append(umengKey).append("&").append("clienttype")
				.append("=").append("mobile").append("&")
				.append("version").append("=")
				.append("1.3");
		HttpGet mHttpGet = new HttpGet(header_param.toString());
		HttpResponse mResponse = null;
		DefaultHttpClient mHttpClient = new DefaultHttpClient();
		try {
			mResponse = mHttpClient.execute(mHttpGet);

			if (isHttpSuccessExecuted(mResponse)) {
				
				HttpEntity mEntity = mResponse.getEntity();
				// str holds the raw body before parsing; if the body is not JSON the parse throws,
				// the catch below swallows it and the raw body is returned instead of the data
				// field. A missing data field gives an empty string.
				str = EntityUtils.toString(mEntity);
				JSONObject result = new JSONObject(str);
				str = result.optString("data");
		
			} else {
				Log.e("UMengShare Error", mResponse.getStatusLine().toString());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any other exception, including JSONException, lands here and leaves str as it was at
			// that moment.
			e.printStackTrace();
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}

		return str;
	}
	
	/**
	 * POSTs the credentials and returns the value for the given platform from the response data.
	 * 
	 * @param imei String type the device IMEI
	 * @param uMengKey String type app key
	 * @param uMengSecret String type app secret
	 * @param url String type The url address
	 * @param shareTO SHARE_TO to share to which platform
	 * @throws UMSNSException
	 */
	public static String post(String imei, String uMengKey, String uMengSecret, String url, UMSnsService.SHARE_TO shareTO) throws UMSNSException {
		String returnValue = "";
		HttpResponse mResponse = null;
		HttpEntity httpEntity =null;
		StringBuilder header_param = new StringBuilder(url);
		header_param.append("?").append("imei").append("=").append(imei)
				.append("&").append("appkey").append("=").append(uMengKey)
				.append("&").append("clienttype").append("=").append("mobile")
				.append("&").append("version").append("=").append("1.3");
		HttpPost httpRequest = new HttpPost(header_param.toString());
		DefaultHttpClient mHttpClient = new DefaultHttpClient();

		try {
			// The imei and key travel both in the query and as headers; the secret is sent only as
			// a header.
			httpRequest.setHeader("imei", imei);
			httpRequest.setHeader("appkey", uMengKey);
			httpRequest.setHeader("secret", uMengSecret);
			
			mResponse = mHttpClient.execute(httpRequest);

			if (isHttpSuccessExecuted(mResponse)) {
				httpEntity = mResponse.getEntity();
				String str = EntityUtils.toString(httpEntity);
				JSONObject result = new JSONObject(str);
				int errCode = result.optInt("errcode");
				// A server-side error becomes a UMSNSException; none of the catches below handle
				// it, so it reaches the caller after finally has shut the client down.
				if (errCode != SnsParams.SUCCESS_CODE){
					String msg = result.optString("msg");
					throw new UMSNSException(errCode, msg);
				}else{
					// data arrives as a JSON-encoded string, so it is parsed a second time to
					// reach the per-platform fields.
					result = new JSONObject(result.optString("data"));
				}
				// Picks the target's field from data: RENR reads renr, SINA reads sina2 and TENC
				// reads tenc. Any other target leaves the empty string.
				if (shareTO == UMSnsService.SHARE_TO.RENR){
					returnValue = result.optString("renr");
				} else if (shareTO == UMSnsService.SHARE_TO.SINA) {
					returnValue = result.optString("sina2");
				} else if (shareTO == UMSnsService.SHARE_TO.TENC) {
					returnValue = result.optString("tenc");
				}
			} else {
				Log.e("UMengShare Error", mResponse.getStatusLine().toString());
			}	
		} catch (ClientProtocolException e) {
			// ClientProtocolException extends IOException, so it has to be caught before the
			// IOException clause or Java rejects it as unreachable.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			mHttpClient.getConnectionManager().shutdown();
		}
		return returnValue;
	}
	
	/**
	 * Initiate a HttpClient.
	 * 
	 * @return A DefaultHttpClient object 
	 */
	public static DefaultHttpClient getHttpClient(){
		   // Used only by post_String and post_Image; the other request helpers create clients
		   // with default settings. Connect and read timeouts are 20000 ms each, that is 20
		   // seconds, and the socket buffer is 8192 bytes.
		   HttpParams httpParameters = new BasicHttpParams();
		    HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		    HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		    HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
		    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		    return httpClient;
	}
	
	/**
	 * Check the http return value via json object.
	 */
	private static String checkReturn(String str) throws UMSNSException, JSONException{
		// On success returns the result field of the nested data object; otherwise throws a
		// UMSNSException carrying the server's errcode and msg. The initial errStr is replaced on
		// both branches. Malformed JSON in the body or in data throws JSONException to the caller.
		JSONObject result = new JSONObject(str);
		int errCode = result.optInt("errcode");
		String errStr = "network_unavailable";
		if (errCode == SnsParams.SUCCESS_CODE){
			result = new JSONObject(result.optString("data"));
			errStr = result.optString("result");
		}else{
			errStr = result.optString("msg");
			throw new UMSNSException(errCode, errStr);
		}
		return errStr;
	}
	
	/**
	 * POST the status text and get the return value via json.
	 * 
	 * @param url String type The url address
	 * @param strStatus String type the status text
	 * @param uMengKey String type app key
	 * @param uMengSecret String type app secret
	 * @throws UMSNSException
	 */
	public static String post_String(String url, String strStatus, String uMengKey, String uMengSecret) throws UMSNSException{
		HttpResponse mResponse = null;
		// Stays network_unavailable if the request throws before a response body is read.
		String returnValue = "network_unavailable";
		StringBuilder header_param = new StringBuilder(url);
		// Joins every parameter with & instead of ?, so they extend a query the url already
		// carries: "u?a=1" becomes u?a=1&appkey=k&clienttype=mobile&version=1.3.
		header_param.append("&").append("appkey").append("=").append(uMengKey)
				.append("&").append("clienttype").append("=").append("mobile")
				.append("&").append("version").append("=").append("1.3");
		HttpPost httpRequest = new HttpPost(header_param.toString());
		DefaultHttpClient httpclient = getHttpClient();
		List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
		pairs.add(new BasicNameValuePair("content",strStatus));
		
		httpRequest.setHeader("appkey", uMengKey);
		httpRequest.setHeader("secret", uMengSecret);
		try {
			// The status goes in the request body, form-encoded as UTF-8 under the name content.
			httpRequest.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
			mResponse = httpclient.execute(httpRequest);
			
			if (isHttpSuccessExecuted(mResponse)) {
				returnValue =  EntityUtils.toString(mResponse.getEntity());
				Log.i("UMengShare", "response:" + returnValue);
				// If checkReturn throws JSONException, returnValue keeps the raw body read just
				// above and that body is returned. A UMSNSException from checkReturn is not caught
				// here and reaches the caller.
				returnValue = checkReturn(returnValue);
				
			} else {
				Log.e("UMengShare Error", mResponse.getStatusLine().toString());
				returnValue = "network_unavailable";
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
		return returnValue;
	}
	
	/**
	 * POST the content and the image to get the status and return value.
	 * 
	 * @param url String type The url address
	 * @param strStatus String type the status text
	 * @param picture byte[] type the binary object of the image
	 * @param uMengKey String type app key
	 * @param uMengSecret String type app secret
	 * @throws UMSNSException
	 */
	public static String post_Image(String url, String  strStatus, byte[] picture, String uMengKey, String uMengSecret) throws UMSNSException{
		// Oversized images are rejected before any network work; a null picture throws
		// NullPointerException at this check.
		if (picture.length > SnsParams.MAXIMGSIZE){
			return "to_large";
		}
		StringBuilder header_param = new StringBuilder(url);
		header_param.append("&").append("appkey").append("=").append(uMengKey)
				.append("&").append("clienttype").append("=").append("mobile")
				.append("&").append("version").append("=").append("1.3");
		// The part's file name is the current time in milliseconds followed by .png, whatever the
		// actual image format.
		ByteArrayBody photo = new ByteArrayBody(picture , System.currentTimeMillis() + ".png");
		StringBody content = null;
		try {
			// Unlike post_String, the text part uses the platform default charset rather than
			// UTF-8.
			content = new StringBody(strStatus, Charset.defaultCharset());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return "invalid content";
		}
		MultipartEntity reqEntity = new MultipartEntity(
		HttpMultipartMode.BROWSER_COMPATIBLE);
		reqEntity.addPart("upimg", photo);
		reqEntity.addPart("content", content);
		HttpPost httppost = new HttpPost(header_param.toString());
		httppost.setEntity(reqEntity);
		httppost.setHeader("appkey", uMengKey);
		httppost.setHeader("secret", uMengSecret);
		DefaultHttpClient httpclient = getHttpClient();
		HttpResponse response = null;
		String returnValue = "network_unavailable";

		try {
			response = httpclient.execute(httppost);
			// Result handling matches post_String: the raw body is returned on JSONException and
			// server errors from checkReturn reach the caller. ClientProtocolException is caught
			// by the IOException clause here.
			if (isHttpSuccessExecuted(response)) {
				returnValue =  EntityUtils.toString(response.getEntity());
				Log.i("UMengShare", "response:" + returnValue);
				returnValue = checkReturn(returnValue);
				
			} else {
				Log.e("UMengShare Error", response.getStatusLine().toString());
				returnValue = "network_unavailable";
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		
		return returnValue;
	}
	
	/**
	 * Determine if the http is successfully executed.
	 */
    private static boolean isHttpSuccessExecuted(HttpResponse httpResponse){
		// Both bounds are exclusive: a code equal to MIN_HTTPSTATUSCODE or to MAX_HTTPSTATUSCODE
		// counts as failure.
		int code = httpResponse.getStatusLine().getStatusCode();
		return code > SnsParams.MIN_HTTPSTATUSCODE && code < SnsParams.MAX_HTTPSTATUSCODE;
	}
    
	/**
	 * Jump to the authentication interface after User click authentication button on display interface.
	 */
	public static void jumpToAuth(Context c){
		// No FLAG_ACTIVITY_NEW_TASK is set on the intent, so Android requires c to be an Activity
		// context here.
		Intent it = new Intent(c, OauthActivity.class);
		c.startActivity(it);
	}


	
    /**
     * Opens the status update screen.
     */
	public static void jumpToUpdateStatus(Context c){
		Intent it = new Intent(c, UpdateStatusActivity.class);
		c.startActivity(it);
		
	}
	
	/**
	 * Written by catchedException and read by the thread in executeUpdateBackground; a later
	 * catchedException call before that thread runs replaces what it sends.
	 */
	private static String newStatus;
	private static Context context;
	/**
	 * Sends the pending status again on a background thread.
	 */

	private static void executeUpdateBackground(){
		
		Thread t = new Thread(new Runnable(){

			public void run() {
				try {
					// Looper.prepare lets code on this new thread create Toasts or Handlers, which
					// catchedException does when the retry fails again.
					Looper.prepare();
					// The kind of content, the target and the picture come from SnsParams; a type
					// other than PICTURE or TEXT sends nothing.
					if(SnsParams.TYPE == SnsParams.INFOR_TYPE.PICTURE){
						UMSnsService.update(context, SnsParams.TO ,newStatus,SnsParams.PICTURE);
					}else if(SnsParams.TYPE == SnsParams.INFOR_TYPE.TEXT){
						UMSnsService.update(context, SnsParams.TO, newStatus);
					}
				} catch (UMSNSException e) {
					// A failed retry goes back through catchedException, so another 5027 starts
					// another SINA authorization and another retry.
					catchedException(e, context, newStatus);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
		t.start();
		
	}
	
	/**
	 * Names of string resources, read through Util.getResourceString, for the four codes that show
	 * local text instead of the server message.
	 */
	private static String toastAppBlocked = "umeng_share_update_appBlocked";
	private static String toastUidNotExist = "umeng_share_update_uidNotExist";
	private static String toastSendTimeExtendLimit = "umeng_share_update_extendsSendLimit";
	private static String toastFileToLarge = "umeng_share_update_fileToLarge";

	/**
	 * Maps an error code to a log line and usually a toast; 404 only logs. Toasts are built with
	 * SnsParams.c rather than c, centered and shifted 120 px down. Codes 5002, 5003, 5005 and 5018
	 * show a string resource; the other toasting codes show the exception's message. Codes 5026
	 * and 5027 start a new RENR or SINA authorization instead of a toast.
	 */
	public static void catchedException(UMSNSException e, final Context c, String status){
		int errorCode = e.getErrorCode();
		// Stored before the switch so that executeUpdateBackground, started from the 5027
		// callback, resends this status with this context.
		newStatus = status;
		context = c;
		switch (errorCode) {
		case 404:
			Log.e("UMengShare Exception", "umeng_key not found!");
			break;
		case 5001:
			Log.e("UMengShare Exception", "invalid whale key, please check your whale key!");
			Toast toast1 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast1.setGravity(Gravity.CENTER, 0, 120);
			toast1.show();
			break;
		case 5002:
			Log.e("UMengShare Exception", "this app has been blocked!");
			Toast toast2 = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastAppBlocked), Toast.LENGTH_SHORT);
			toast2.setGravity(Gravity.CENTER, 0, 120);
			toast2.show();
			break;
		case 5003:
			Log.e("UMengShare Exception", "userid not exists, please binding your count!");
			Toast toast3 = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastUidNotExist), Toast.LENGTH_SHORT);
			toast3.setGravity(Gravity.CENTER, 0, 120);
			toast3.show();

			break;
		case 5004:
			Log.e("UMengShare Exception", "error occurred!");
			Toast toast4 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast4.setGravity(Gravity.CENTER, 0, 120);
			toast4.show();
			break;
		case 5005:
			Log.e("UMengShare Exception", "hit the rat limit, please make sure the sending number is less than 60 per hour!");
			Toast toast5 = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastSendTimeExtendLimit), Toast.LENGTH_SHORT);
			toast5.setGravity(Gravity.CENTER, 0, 120);
			toast5.show();
			break;
		case 5006:
			Log.e("UMengShare Exception", "must have content, make sure the sending content is not null!");
			Toast toast6 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast6.setGravity(Gravity.CENTER, 0, 120);
			toast6.show();
			break;
		case 5007:
			Log.e("UMengShare Exception", "content is empty, make sure the sending content is not empty!");
			Toast toast7 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast7.setGravity(Gravity.CENTER, 0, 120);
			toast7.show();
			break;
		case 5008:
			Log.e("UMengShare Exception", "invalid content!");
			Toast toast8 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast8.setGravity(Gravity.CENTER, 0, 120);
			toast8.show();
			break;
		case 5010:
			Log.e("UMengShare Exception", "failed!");
			Toast toast10 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast10.setGravity(Gravity.CENTER, 0, 120);
			toast10.show();
			break;
		case 5011:
			Log.e("UMengShare Exception", "the key you use is not oauthed!");
			Toast toast11 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast11.setGravity(Gravity.CENTER, 0, 120);
			toast11.show();
			break;
		case 5012:
			Log.e("UMengShare Exception", "Error resolving json info!");
			Toast toast12 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast12.setGravity(Gravity.CENTER, 0, 120);
			toast12.show();
			break;
		case 5013:
			Log.e("UMengShare Exception", "must contain appkey and app secret!");
			Toast toast13 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast13.setGravity(Gravity.CENTER, 0, 120);
			toast13.show();
			break;
		case 5014:
			Log.e("UMengShare Exception", "must contain email, status, key and secret of sina/tencent/renren!");
			Toast toast14 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast14.setGravity(Gravity.CENTER, 0, 120);
			toast14.show();
			break;
		case 5015:
			Log.e("UMengShare Exception", "Json parameter error!");
			Toast toast15 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast15.setGravity(Gravity.CENTER, 0, 120);
			toast15.show();
			break;
		case 5016:
			Log.e("UMengShare Exception", "must contain umeng key in json!");
			Toast toast16 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast16.setGravity(Gravity.CENTER, 0, 120);
			toast16.show();
			break;
		case 5017:
			Log.e("UMengShare Exception", "content length exceeded!");
			Toast toast17 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast17.setGravity(Gravity.CENTER, 0, 120);
			toast17.show();
			break;
		case 5018:
			Log.e("UMengShare Exception", "image size exceeded!");
			Toast toast18 = Toast.makeText(SnsParams.c, Util.getResourceString(SnsParams.c, toastFileToLarge), Toast.LENGTH_SHORT);
			toast18.setGravity(Gravity.CENTER, 0, 120);
			toast18.show();
			break;
		case 5019:
			Log.e("UMengShare Exception", "invalid image type!");
			Toast toast19 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast19.setGravity(Gravity.CENTER, 0, 120);
			toast19.show();
			break;
		case 5023:
			Log.e("UMengShare Exception", "must use POST method!");
			Toast toast23 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast23.setGravity(Gravity.CENTER, 0, 120);
			toast23.show();
			break;
		case 5024:
			Log.e("UMengShare Exception", "oauth token not found!");
			Toast toast24 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast24.setGravity(Gravity.CENTER, 0, 120);
			toast24.show();
			break;
		case 5025:
			Log.e("UMengShare Exception", "invalid appkey or imei or email or password!");
			Toast toast25 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast25.setGravity(Gravity.CENTER, 0, 120);
			toast25.show();
			break;
		case 5026:
			Log.e("UMengShare Exception", "please rebinding renren account!");
			UMSnsService.OauthCallbackListener mListener = new UMSnsService.OauthCallbackListener() {

				public void onError(UMSNSException exception, UMSnsService.SHARE_TO toWhere) {
					exception.printStackTrace();
				}

				public void onComplete(Bundle values, UMSnsService.SHARE_TO toWhere) {
					// Saves the new uid and token in the SNS preferences and clears the stored
					// nick; each edit commits on its own. Unlike the 5027 case, the failed status
					// is not resent.
					SharedPreferences share = SnsParams.c.getSharedPreferences("SNS", Context.MODE_PRIVATE);	
					String renrUid = values.getString("uid");
					share.edit().putString("renr_uid", renrUid).commit();
					String renrToken = values.getString("accesstoken");
					share.edit().putString("renr_token", renrToken).commit();
					share.edit().putString("renr_nick", null).commit();
				}
				
			};
			
			UMSnsService.oauthRenr(SnsParams.c, mListener);
			

			break;
		case 5027:
			Log.e("UMengShare Exception", "Sina OAuth token expire!");
			UMSnsService.OauthCallbackListener mListener2 = new UMSnsService.OauthCallbackListener() {

				public void onError(UMSNSException exception, UMSnsService.SHARE_TO toWhere) {
					exception.printStackTrace();
				}

				public void onComplete(Bundle values, UMSnsService.SHARE_TO toWhere) {
					// Same storage as the RENR case, under the sina_ keys.
					SharedPreferences share = SnsParams.c.getSharedPreferences("SNS", Context.MODE_PRIVATE);	
					String sinaUid = values.getString("uid");
					share.edit().putString("sina_uid", sinaUid).commit();
					String sinaToken = values.getString("accesstoken");
					share.edit().putString("sina_token", sinaToken).commit();
					share.edit().putString("sina_nick", null).commit();			
				    // Resends the stored status on a new thread once the new SINA token has been
				    // saved.
				    executeUpdateBackground();
				}				
			};
			UMSnsService.oauthSina(SnsParams.c, mListener2);
			
			break;
		case 5100:
			Log.e("UMengShare Exception", "<sina platform error!>");
			Toast toast51 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast51.setGravity(Gravity.CENTER, 0, 120);
			toast51.show();
			break;
		case 5101:
			Log.e("UMengShare Exception", "<tenc platform error>!");
			Toast toast52 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast52.setGravity(Gravity.CENTER, 0, 120);
			toast52.show();
			break;
		case 5102:
			Log.e("UMengShare Exception", "<renr platform error>!");
			Toast toast53 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast53.setGravity(Gravity.CENTER, 0, 120);
			toast53.show();
			break;
		case 5103:
			Log.e("UMengShare Exception", "<renren platform error>!");
			Toast toast54 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast54.setGravity(Gravity.CENTER, 0, 120);
			toast54.show();
			break;

		// Codes without a case, such as 5009 or 5020 to 5022, get a generic log line and the
		// server's message.
		default:
			Log.e("UMengShare Exception", "Unknown error occured!");
			Toast toast100 = Toast.makeText(SnsParams.c, e.getMessage(), Toast.LENGTH_SHORT);
			toast100.setGravity(Gravity.CENTER, 0, 120);
			toast100.show();
			break;
		}

	}
	
	
}
