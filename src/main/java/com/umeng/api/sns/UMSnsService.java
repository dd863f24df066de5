/*
 * Drives sharing and account binding for three social platforms (SINA, TENC, RENR) through a
 * shared gateway. Public entry points write their arguments into static fields of SnsParams:
 * target platform, text, picture, template flag, context, device id and app key. They then open
 * the update screen through Manager.jumpToUpdateStatus, open the authorization screen through
 * Manager.jumpToAuth, or post directly over HTTP and map the reply to RETURN_STATUS. The share()
 * variants first show a popup chooser; a tap there closes it from a worker thread and sends
 * message 1, 2 or 3 to the main-thread handler, which opens the screen for that platform.
 * Per-platform uid, token, nick and default message live in the private "SNS" SharedPreferences,
 * and since all state is static a second call overwrites the parameters and listener of the first.
 */
package com.umeng.api.sns;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.umeng.api.activity.UpdateStatusActivity;
import com.umeng.api.common.Manager;
import com.umeng.api.common.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UMSnsService {
	/**
	 * Receives share results together with the platform they concern; a single instance is kept in
	 * mShareListener and each share call replaces it.
	 */
	public static interface DataSendCallbackListener {
		void onDataSendFinished(RETURN_STATUS result, SHARE_TO _to);
		void onDataSendFailedWithException(UMSNSException e, SHARE_TO _to);
	}

	/**
	 * Receives authorization results for a platform; the oauth methods store one instance in
	 * mOauthListener, replacing any earlier one.
	 */
	public static interface OauthCallbackListener {
		void onComplete(Bundle values, SHARE_TO _to);
		void onError(UMSNSException e, SHARE_TO _to);
	}

	//the listener to oauth
	public static OauthCallbackListener mOauthListener = null;

	//the listener to share 
	public static DataSendCallbackListener mShareListener = null;

	//the Sina and Tencent share screens offer the location switch
	public static boolean UseLocation = false;
	//the location switch starts on
	public static boolean LocationAuto = false;

	/**
	 * Name of the application meta-data entry that readKey looks up to obtain the app key sent
	 * with every gateway call.
	 */
	private static String configAppkey ="UMENG_APPKEY";

	/**
	 * Resource id names of the three chooser entries, resolved at run time by
	 * Util.getIdByReflection, so the host app's layout must define views with exactly these ids.
	 */
	private static String btnToRenR = "btnToRenR";
	private static String btnToSina = "btnToSina";
	private static String btnToTenc = "btnToTenc";

	/**
	 * String resource names checked by setSharetoItem; a value of "close", in any letter case,
	 * hides that platform's entry in the chooser.
	 */
	private static String shareToRenr = "umeng_share_renr";
	private static String shareToSina = "umeng_share_sina";
	private static String shareToTenc = "umeng_share_tenc";

	/**
	 * Written by shareCommon and read by the dismiss task that myDismiss posts; it holds only the
	 * most recently shown chooser.
	 */
	static PopupWindow popupWindow;

	/**
	 * Style and layout resource names, resolved by name through reflection when the chooser is
	 * built.
	 */
	private static String popupAnimation = "InfoPopAnimation";
	private static String dialogLayout = "umeng_share_shareto";

	/**
	 * Outcome of an update call, produced from the gateway reply by Util.decUpdateReturn.
	 */
	public static enum RETURN_STATUS {
		UPDATED,
		REPEATED,
		FILE_TO_LARGE,
		NETWORK_UNAVAILABLE,
		SEND_TIME_EXTENDS_LIMIT  //资源有效访问次数超额
	}
	/**
	 * Target platform; the share and oauth methods store it in SnsParams.TO before opening a
	 * screen.
	 */
	public static enum SHARE_TO {
		SINA ,TENC , RENR
	}

	/**
	 * get Appkey
	 * @param context the Activity Context
	 */
	private static String  getUmengAppkey(Context context,String config ){
		// The meta-data value must be a string, because the cast to String throws for any other
		// type.
		return (String) readKey(context, config);
	}
	/**
	 * Returns the meta-data value for the key. It gives null when the app has no meta-data bundle
	 * or the key is absent. It gives the fixed text "Appkey not found" only when the package
	 * lookup throws, so callers may send either of these as the key.
	 */
	private static Object readKey(Context context, String config){
		try {
			ApplicationInfo appInfo = context.getPackageManager()  
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return appInfo.metaData == null ? null : appInfo.metaData.get(config);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "Appkey not found";

	}
	/**
	 * Stores the per-platform default messages from the gateway's JSON reply after filling them
	 * from the caller's map with Util.parseMap. A platform whose field is missing or empty keeps
	 * its earlier stored text, since optString yields "" there. It runs on parseMap's worker
	 * thread, and the update screen's handler gets message 1 only when the reply parsed as JSON.
	 */
	private static void setDefaultMsg(final Context c , Map<String, String> map , String response ) {
		JSONObject msg = null;
		String msgStr = null;
		try {
			msg = new JSONObject(response);
			SharedPreferences settings = c.getSharedPreferences("SNS", Context.MODE_PRIVATE);
			if(!"".equals(msgStr =msg.optString("sina_message"))){
				msgStr = Util.parseMap(map, msgStr);
				settings.edit().putString("sina_default_msg", msgStr).commit();
			}
			if(!"".equals(msgStr =msg.optString("tenc_message"))){
				msgStr = Util.parseMap(map, msgStr);
				settings.edit().putString("tenc_default_msg", msgStr).commit();
			}
			if(!"".equals(msgStr =msg.optString("renr_message"))){
				msgStr = Util.parseMap(map, msgStr);
				settings.edit().putString("renr_default_msg", msgStr).commit();
			}
			//just update the message if jsonobject packed successed ,
			UpdateStatusActivity.templateUpdatedHandler.sendEmptyMessage(1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills SnsParams with key, device id and context, then opens the update screen. The APPKEY
	 * and IMEI set here are read later by parseMap's worker thread, so template callers must run
	 * this first. When no RENR uid is stored, the nick is overwritten with a fixed placeholder
	 * text.
	 */
	private static void doShareToRenr (Context context){
		SnsParams.APPKEY =  getUmengAppkey(context ,configAppkey ) ;
		SnsParams.SECRET = "";
		SnsParams.c = context;
		SnsParams.IMEI =getDeviceId(context) ;

		SharedPreferences setting = context.getSharedPreferences("SNS", Context.MODE_PRIVATE);
		if (null==setting.getString("renr_uid", null))
			setting.edit().putString("renr_nick", "尚未绑定").commit();
		Manager.jumpToUpdateStatus(context);
	}

	/**
	 * Same steps as doShareToRenr, checking sina_uid and writing sina_nick.
	 */
	private static void doShareToSina (Context context){
		SnsParams.APPKEY =  getUmengAppkey(context ,configAppkey ) ;
		SnsParams.SECRET = "";
		SnsParams.c = context;
		SnsParams.IMEI =getDeviceId(context) ;
		SharedPreferences setting = context.getSharedPreferences("SNS", Context.MODE_PRIVATE);
		if (null==setting.getString("sina_uid", null))
			setting.edit().putString("sina_nick", "尚未绑定").commit();
		Manager.jumpToUpdateStatus(context);
	}

	/**
	 * Same steps as doShareToRenr, checking tenc_uid and writing tenc_nick.
	 */
	private static void doShareToTenc (Context context){
		SnsParams.APPKEY =  getUmengAppkey(context ,configAppkey ) ;
		SnsParams.SECRET = "";
		SnsParams.c = context;
		SnsParams.IMEI =getDeviceId(context) ;

		SharedPreferences setting = context.getSharedPreferences("SNS", Context.MODE_PRIVATE);
		if (null==setting.getString("tenc_uid", null))
			setting.edit().putString("tenc_nick", "尚未绑定").commit();
		Manager.jumpToUpdateStatus(context);
	}
	/**
	 * Bound to the main looper, so the worker thread in myDismiss can have screens opened on the
	 * main thread. msg.what chooses the platform: 1 RENR, 2 SINA, 3 TENC; any other value opens
	 * nothing but still reaches the template check below. The context comes from SnsParams.c,
	 * which shareCommon sets.
	 */
	static Handler handler = new Handler(Looper.getMainLooper()){

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int id = msg.what;
			Context c = SnsParams.c;
			if (1==id)
				UMSnsService.doShareToRenr(c);
			else if (2 ==id )
				UMSnsService.doShareToSina(c);
			else if (3 == id)
				UMSnsService.doShareToTenc(c);

			// Only the share(map) variants set USINGTEMPLATE and SnsParams.map. The fetch comes
			// after doShareTo* because those methods fill the IMEI and APPKEY the fetch uses.
			if( SnsParams.USINGTEMPLATE ) {
				UMSnsService.parseMap(c, SnsParams.map);
			}

		}

	};
	/**
	 * Fetches the default message templates on a new thread, which keeps the blocking Manager.get
	 * call off the caller's thread. Nothing is fetched when map is null, and SnsParams.IMEI and
	 * APPKEY must be set before this starts.
	 */
	private static void parseMap(final Context c , final Map<String, String> map){
		Thread  t = new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				if(null != map ) {
					String response = Manager.get(SnsParams.IMEI, SnsParams.APPKEY, "http://sns.snsgate.example/api/binding_default_messages");
					Log.i("Test", response);
					// An empty reply is ignored; a non-empty one is parsed and stored by
					// setDefaultMsg.
					if(response.length()>0)
						UMSnsService.setDefaultMsg(c ,map, response);
					return;
				}
			}
		});
		t.start();
	}

	/**
	 * Send message to renren,Using text content
	 * @param context the Activity Context
	 * @param content the content that share to renren
	 */
	public static void shareToRenr(Context context , String content ,final DataSendCallbackListener returnListener) {

		// Sets target, text and type, clears the template flag and replaces the shared listener,
		// then opens the RENR screen; the listener is not called here.
		SnsParams.TO = SHARE_TO.RENR ;
		SnsParams.STATUS = content;
		SnsParams.TYPE = SnsParams.INFOR_TYPE.TEXT;

		SnsParams.USINGTEMPLATE = false ;
		mShareListener = returnListener ;
		doShareToRenr(context);
	}
	/**
	 * Send message to sina,Using text content
	 * @param context the Activity Context
	 * @param content the content that share to sina weibo
	 */
	public static void shareToSina(Context context , String content ,final DataSendCallbackListener returnListener) {

		// Same flow as the RENR text overload, aimed at SINA.
		SnsParams.TO = SHARE_TO.SINA ;
		SnsParams.STATUS = content;
		SnsParams.TYPE = SnsParams.INFOR_TYPE.TEXT;

		SnsParams.USINGTEMPLATE = false ;
		mShareListener = returnListener ;
		doShareToSina(context);
	}
	/**
	 * Send message to tencent weibo,Using text content
	 * @param context the Activity Context
	 * @param content the content that share to tencent weibo
	 */
	public static void shareToTenc(Context context , String content ,final DataSendCallbackListener returnListener) {
		// Same flow as the RENR text overload, aimed at TENC.
		SnsParams.TO = SHARE_TO.TENC ;
		SnsParams.STATUS = content;
		SnsParams.TYPE = SnsParams.INFOR_TYPE.TEXT;
		SnsParams.USINGTEMPLATE = false ;
		mShareListener = returnListener ;
		doShareToTenc(context);
	}
	/**
	 * Send message to renren,Using text content and json template
	 * @param context the Activity Context
	 * @param map the values filled into the share template
	 */
	public static void shareToRenr(Context context ,Map<String, String> map ,final DataSendCallbackListener returnListener) {
		// STATUS is emptied because the text will come from the fetched template. doShareToRenr
		// runs before parseMap so the worker sees fresh IMEI and APPKEY. This overload passes map
		// straight to parseMap and does not store it in SnsParams.map.
		SnsParams.TO = SHARE_TO.RENR ;
		SnsParams.STATUS = "";
		SnsParams.TYPE = SnsParams.INFOR_TYPE.TEXT;
		SnsParams.USINGTEMPLATE = true ;
		mShareListener = returnListener ;
		doShareToRenr(context);
		parseMap(context, map);
	}
	/**
	 * Send message to sina weibo,Using text content and json template
	 * @param context the Activity Context
	 * @param map the values filled into the share template
	 */
	public static void shareToSina(Context context ,Map<String, String> map ,final DataSendCallbackListener returnListener) {
		// Template flow for SINA, in the same order as the RENR overload.
		SnsParams.TO = SHARE_TO.SINA ;
		SnsParams.STATUS = "";
		SnsParams.TYPE = SnsParams.INFOR_TYPE.TEXT;
		SnsParams.USINGTEMPLATE = true ;
		mShareListener = returnListener ;
		doShareToSina(context);
		parseMap(context, map);
	}
	/**
	 * Send message to Tencent weibo,Using text content and json template
	 * @param context the Activity Context
	 * @param map the values filled into the share template
	 */
	public static void shareToTenc(Context context ,Map<String, String> map ,final DataSendCallbackListener returnListener) {
		// Template flow for TENC, in the same order as the RENR overload.
		SnsParams.TO = SHARE_TO.TENC ;
		SnsParams.STATUS = "";
		SnsParams.TYPE = SnsParams.INFOR_TYPE.TEXT;
		SnsParams.USINGTEMPLATE = true ;
		mShareListener = returnListener ;
		doShareToTenc(context);
		parseMap(context, map);
	}
	/**
	 * Send message to renren,Using picture and content
	 * @param context the Activity Context
	 * @param image the picture to share to renren sns
	 * @param content the content that share to renren sns
	 */

	public static void shareToRenr(Context context ,byte[] image ,String content , final DataSendCallbackListener returnListener) {
		// PICTURE keeps a reference to the caller's array, so changes the caller makes to it
		// before the post are seen; TYPE PICTURE marks the share as carrying an image.
		SnsParams.TO = SHARE_TO.RENR ;
		SnsParams.STATUS = content;
		SnsParams.PICTURE = image;
		SnsParams.TYPE = SnsParams.INFOR_TYPE.PICTURE;
		SnsParams.USINGTEMPLATE = false ;
		mShareListener = returnListener ;
		doShareToRenr(context);
	}

	/**
	 * Send message to sina weibo,Using picture and content
	 * @param context the Activity Context
	 * @param image the picture to share to sina sns
	 * @param content the content that share to sina weibo sns
	 */
	public static void shareToSina(Context context ,byte[] image ,String content, final DataSendCallbackListener returnListener) {
		// Picture flow for SINA, like the RENR picture overload.
		SnsParams.TO = SHARE_TO.SINA ;
		SnsParams.STATUS = content;
		SnsParams.PICTURE = image;
		SnsParams.TYPE = SnsParams.INFOR_TYPE.PICTURE;
		SnsParams.USINGTEMPLATE = false ;
		mShareListener = returnListener ;
		doShareToSina(context);
	}
	/**
	 * Send message to tencent weibo,Using picture and content
	 * @param context the Activity Context
	 * @param image the picture to share to tencent sns
	 * @param content the content that share to tencent weibo
	 */
	public static void shareToTenc(Context context ,byte[] image ,String content , final DataSendCallbackListener returnListener) {
		// Picture flow for TENC, like the RENR picture overload.
		SnsParams.TO = SHARE_TO.TENC ;
		SnsParams.STATUS = content;
		SnsParams.PICTURE = image;
		SnsParams.TYPE = SnsParams.INFOR_TYPE.PICTURE;
		SnsParams.USINGTEMPLATE = false ;
		mShareListener = returnListener ;
		doShareToTenc(context);
	}
	/**
	 * Send message to renren, using picture and json
	 * @param context the Activity Context
	 * @param image the picture to share to renren sns
	 * @param map the values filled into the share template
	 */	
	public static void shareToRenr(Context context ,byte[] image ,Map<String,String> map , final DataSendCallbackListener returnListener) {
		// Combines the picture fields with the template flow: STATUS is emptied, the screen opens,
		// and then the template fetch starts.
		SnsParams.TO = SHARE_TO.RENR ;
		SnsParams.STATUS = "";
		SnsParams.PICTURE = image;
		SnsParams.TYPE = SnsParams.INFOR_TYPE.PICTURE;
		SnsParams.USINGTEMPLATE = true ;
		mShareListener = returnListener ;
		doShareToRenr(context);
		parseMap(context, map);
	}
	/**
	 * Send message to sina weibo, using picture and json
	 * @param context the Activity Context
	 * @param image the picture that share to sina weibo
	 * @param map the values filled into the share template
	 */
	public static void shareToSina(Context context ,byte[] image , Map<String,String> map , final DataSendCallbackListener returnListener) {
		// Picture and template flow for SINA, in the same order as the RENR overload.
		SnsParams.TO = SHARE_TO.SINA ;
		SnsParams.STATUS = "";
		SnsParams.PICTURE = image;
		SnsParams.TYPE = SnsParams.INFOR_TYPE.PICTURE;
		SnsParams.USINGTEMPLATE = true ;
		mShareListener = returnListener ;
		doShareToSina(context);
		parseMap(context, map);
	}
	/**
	 * Send message to Tencent weibo, using picture and json
	 * @param context the Activity Context
	 * @param image the picture that share to Tencent weibo
	 * @param map the values filled into the share template
	 */
	public static void shareToTenc(Context context ,byte[] image,Map<String,String> map , final DataSendCallbackListener returnListener) {
		// Picture and template flow for TENC, in the same order as the RENR overload.
		SnsParams.TO = SHARE_TO.TENC ;
		SnsParams.STATUS = "";
		SnsParams.PICTURE = image;
		SnsParams.TYPE = SnsParams.INFOR_TYPE.PICTURE;
		SnsParams.USINGTEMPLATE = true ;
		mShareListener = returnListener ;
		doShareToTenc(context);
		parseMap(context, map);
	}
	/**
	 * Oauth with Renren Account 
	 * @param context the Activity Context
	 * @param listener the listener that use to receive oauth result
	 */
	public static void oauthRenr(Context context ,OauthCallbackListener listener){
		// Stores the listener, device id and key, sets the target and opens the authorization
		// screen; a later oauth call replaces the stored listener.
		mOauthListener = listener ;
		SnsParams.IMEI = getDeviceId(context);
		SnsParams.APPKEY = getUmengAppkey(context , configAppkey);
		SnsParams.TO = SHARE_TO.RENR ;
		Manager.jumpToAuth(context);
	}
	/**
	 * Oauth with sina weibo  Account 
	 * @param context the Activity Context
	 * @param listener the listener that use to receive oauth result
	 */ 
	public static void oauthSina(Context context , OauthCallbackListener listener){
		mOauthListener = listener ;
		SnsParams.IMEI = getDeviceId(context);
		SnsParams.APPKEY = getUmengAppkey(context , configAppkey);
		SnsParams.TO =SHARE_TO.SINA;
		Manager.jumpToAuth(context);
	}
	/**
	 * Oauth with Tencent weibo Account 
	 * @param context the Activity Context
	 * @param listener the listener that use to receive oauth result
	 */
	public static void oauthTenc(Context context ,OauthCallbackListener listener){
		mOauthListener = listener ;
		SnsParams.IMEI = getDeviceId(context);
		SnsParams.APPKEY = getUmengAppkey(context , configAppkey);
		SnsParams.TO = SHARE_TO.TENC;
		// Unlike the other two oauth methods, this one also records the context in SnsParams.c.
		SnsParams.c=context;
		Manager.jumpToAuth(context);
	}
	/**
	 * return user nick name
	 * @param context the Activity Context
	 * @param to the platform user using
	 * @return nick return user nick name, or null when the reply can't be read
	 * @throws UMSNSException if exception cached 
	 */
	public static String getUserNickname(Context context, SHARE_TO to) throws UMSNSException {
		// Blocking network call built on the locally stored uid. When no uid is stored it is null,
		// and StringBuilder appends it as the text "null".
		String uid = UMSnsService.getUserAuthinfo(context, to);
		String infoRes = null;
		String queryUrl = null;
		// A null 'to' makes this enum switch throw NullPointerException.
		switch(to){
		case SINA:
			queryUrl = "http://sns.snsgate.example/sina2/getinfo?";
			break;
		case TENC:
			queryUrl = "http://sns.snsgate.example/tenc/getinfo?";
			break;
		case RENR:
			queryUrl = "http://sns.snsgate.example/renr/info?";
			break;
		}
		// Example: uid 42 and key k1 append the query uid=42&appkey=k1 to the platform path.
		queryUrl = new StringBuilder(queryUrl).append("uid=").
				append(uid).append("&").
				append("appkey").
				append("=").
				append(getUmengAppkey(context,configAppkey)).
				toString();

		infoRes = Manager.getUserReleatedInfo(queryUrl);
		JSONObject jInfoRes = null;
		JSONObject usrInfoObject = null;
		try {
			// The reply holds the user record as a JSON string under "data", so it is parsed
			// twice. SINA and TENC take the "nick" field and RENR the "name" field, and the value
			// is cached under that platform's nick key.
			jInfoRes = new JSONObject(infoRes);
			infoRes = jInfoRes.optString("data");
			usrInfoObject = new JSONObject(infoRes);
			SharedPreferences settings = context.getSharedPreferences("SNS", Context.MODE_PRIVATE); 
			switch(to){
			case SINA:
				infoRes = usrInfoObject.optString("nick");
				settings.edit().putString("sina_nick", infoRes).commit();
				break;
			case TENC:
				infoRes = usrInfoObject.optString("nick");
				settings.edit().putString("tenc_nick", infoRes).commit();
				break;
			case RENR:
				infoRes = usrInfoObject.optString("name");
				settings.edit().putString("renr_nick", infoRes).commit();
				break;
			}
		} catch (JSONException e) {
			// Any parse failure returns null instead of throwing. A missing field instead yields
			// "", which is still cached.
			e.printStackTrace();
			infoRes = null;
		}
		return infoRes;
	}

	/**
	 * Get access token
	 * @param context the Activity Context
	 * @param platform the platform user using
	 * @return token the user access token
	 */
	public static JSONObject getAccessToken(Context context , SHARE_TO platform){
		// Reads the stored token for the platform and parses it as a JSON object. A missing token
		// or one that is not a JSON object fails in the constructor; either handler catches that,
		// so the method returns null.
		SharedPreferences setting = context.getSharedPreferences("SNS", Context.MODE_PRIVATE); 
		String token = null ;
		if(platform==SHARE_TO.SINA){
			token = setting.getString("sina_token", null);
		}else if (platform==SHARE_TO.TENC) {
			token = setting.getString("tenc_token", null);
		}else if (platform==SHARE_TO.RENR) {
			token = setting.getString("renr_token", null);
		}
		JSONObject json = null;
		try { 
			json = new JSONObject(token);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * The method to share message to like renr , with pic
	 * @param context the Activity Context
	 * @param to share to which sns 
	 * @param content the content to share to weibo
	 * @param data the picture to upload
	 * @return the share result ,succeed or failed
	 * @throws UMSNSException if exception cached 
	 */
	public static RETURN_STATUS update(Context context ,SHARE_TO to , String content , byte[] data) throws UMSNSException{

		// Blocking upload that also sets SnsParams.TO and c as a side effect. Each branch appends
		// the stored uid to the platform's upload path and posts with the platform's short name. A
		// null 'to' matches no branch, so null reaches Util.decUpdateReturn.
		String updateUrl = null;
		String ret = null;
		SnsParams.TO = to;
		SnsParams.c = context;

		String key= getUmengAppkey(context , configAppkey);
		String uid = getUserAuthinfo(context,to);

		if(to==SHARE_TO.RENR){
			updateUrl = "http://sns.snsgate.example/renr/upload?uid=" +uid ;
			ret = Manager.post_Image(updateUrl, content , data ,key ,  "renr");
		}else if(to==SHARE_TO.SINA){
			updateUrl = "http://sns.snsgate.example/sina2/upload?uid=" +uid ;
			ret = Manager.post_Image(updateUrl, content, data ,key, "sina");
		}else if(to==SHARE_TO.TENC){
			updateUrl = "http://sns.snsgate.example/tenc/upload?uid=" +uid ;
			ret = Manager.post_Image(updateUrl, content, data ,key, "tenc");
		}
		return Util.decUpdateReturn(ret);
	}

	/**
	 * 	The method to share message to like renr , without pic
	 * @param context the Activity Context
	 * @param to share to which site
	 * @param content the content to share to weibo
	 * @return the share result ,succeed or failed
	 * @throws UMSNSException if exception cached 
	 */
	public static RETURN_STATUS update(Context context ,SHARE_TO to , String content) throws UMSNSException{

		// Text-only counterpart: the update path and Manager.post_String, with the same branch
		// rules as the picture overload.
		String updateUrl = null;
		String ret = null;
		SnsParams.TO = to;
		SnsParams.c = context;
		String uid = getUserAuthinfo(context,to);
		String key = getUmengAppkey(context , configAppkey);

		if(to==SHARE_TO.RENR){
			updateUrl = "http://sns.snsgate.example/renr/update?uid=" +uid ;
			ret = Manager.post_String(updateUrl, content ,key ,  "renr");
		}else if(to==SHARE_TO.SINA){
			updateUrl = "http://sns.snsgate.example/sina2/update?uid=" +uid ;
			ret = Manager.post_String(updateUrl, content ,key ,  "sina");
		}else if(to==SHARE_TO.TENC){
			updateUrl = "http://sns.snsgate.example/tenc/update?uid=" +uid ;
			ret = Manager.post_String(updateUrl, content ,key ,  "tenc");
		}
		return Util.decUpdateReturn(ret);
	} 

	/**
	 * The method to share message to like renr , without pic
	 * @param context the Activity Context
	 * @param to share to which sns
	 * @param map the values filled into the template
	 * @param template update template
	 * @return the share result ,succeed or failed
	 * @throws UMSNSException if exception cached
	 */
	public static RETURN_STATUS update(Context context ,SHARE_TO to ,Map<String, String> map, String template) throws UMSNSException{

		// Fills the template from the map with Util.parseMap before posting, then behaves like the
		// text overload.
		String updateUrl = null;
		String ret = null;
		SnsParams.TO = to;
		SnsParams.c = context;
		String uid = getUserAuthinfo(context,to);
		String key = getUmengAppkey(context , configAppkey);
		String content = Util.parseMap(map, template);

		if(to==SHARE_TO.RENR){
			updateUrl = "http://sns.snsgate.example/renr/update?uid=" +uid ;
			ret = Manager.post_String(updateUrl, content ,key ,  "renr");
		}else if(to==SHARE_TO.SINA){
			updateUrl = "http://sns.snsgate.example/sina2/update?uid=" +uid ;
			ret = Manager.post_String(updateUrl, content ,key ,  "sina");
		}else if(to==SHARE_TO.TENC){
			updateUrl = "http://sns.snsgate.example/tenc/update?uid=" +uid ;
			ret = Manager.post_String(updateUrl, content ,key ,  "tenc");
		}
		return Util.decUpdateReturn(ret);
	} 
	/**
	 * The method to share message to like renr , with pic
	 * @param context the Activity Context
	 * @param to share to which sns
	 * @param map the values filled into the template
	 * @param template update template
	 * @param data the picture to upload
	 * @return the share result ,succeed or failed
	 * @throws UMSNSException if exception cached
	 */ 
	public static RETURN_STATUS update(Context context ,SHARE_TO to ,Map<String, String> map, String template , byte[] data) throws UMSNSException{

		// Fills the template the same way, then posts it with the picture through the upload path.
		String updateUrl = null;
		String ret = null;
		SnsParams.TO = to;
		SnsParams.c = context;
		String uid = getUserAuthinfo(context,to);
		String key = getUmengAppkey(context , configAppkey);
		String content = Util.parseMap(map, template);

		if(to==SHARE_TO.RENR){
			updateUrl = "http://sns.snsgate.example/renr/upload?uid=" +uid ;
			ret = Manager.post_Image(updateUrl, content,data, key,  "renr");
		}else if(to==SHARE_TO.SINA){
			updateUrl = "http://sns.snsgate.example/sina2/upload?uid=" +uid ;
			ret = Manager.post_Image(updateUrl, content,data, key ,  "sina");
		}else if(to==SHARE_TO.TENC){
			updateUrl = "http://sns.snsgate.example/tenc/upload?uid=" +uid ;
			ret = Manager.post_Image(updateUrl, content,data, key ,  "tenc");
		}
		return Util.decUpdateReturn(ret);
	} 
	/**
	 * The share screen's post, without pic; the location is sent when UseLocation is set
	 * @param context the Activity Context
	 * @param to share to which sns
	 * @param content the content to share to weibo
	 * @param location the location fix, or null
	 * @return the share result ,succeed or failed
	 * @throws UMSNSException if exception cached
	 */
	public static RETURN_STATUS update(Context context ,SHARE_TO to , String content , Location location) throws UMSNSException{
		// Posts through the Manager class of this package, not the imported common one; that
		// overload also takes the context and location. The paths are SnsParams constants with the
		// uid appended.
		String ret = null;
		SnsParams.TO = to;
		SnsParams.c = context;
		String uid = getUserAuthinfo(context,to);
		String key = getUmengAppkey(context , configAppkey);

		if(to==SHARE_TO.RENR){
			ret = com.umeng.api.sns.Manager.post_String(context, SnsParams.SNS_RENR_UPDATE_URL + uid, content, key, "renr", location);
		}else if(to==SHARE_TO.SINA){
			ret = com.umeng.api.sns.Manager.post_String(context, SnsParams.SNS_SINA_UPDATE_URL + uid, content, key, "sina", location);
		}else if(to==SHARE_TO.TENC){
			ret = com.umeng.api.sns.Manager.post_String(context, SnsParams.SNS_TENC_UPDATE_URL + uid, content, key, "tenc", location);
		}
		return Util.decUpdateReturn(ret);
	}

	/**
	 * The share screen's post, with pic; the location is sent when UseLocation is set
	 * @param context the Activity Context
	 * @param to share to which sns
	 * @param content the content to share to weibo
	 * @param data the picture to upload
	 * @param location the location fix, or null
	 * @return the share result ,succeed or failed
	 * @throws UMSNSException if exception cached
	 */
	public static RETURN_STATUS update(Context context ,SHARE_TO to , String content , byte[] data , Location location) throws UMSNSException{
		// Picture variant of the location post, using the SnsParams upload paths.
		String ret = null;
		SnsParams.TO = to;
		SnsParams.c = context;
		String uid = getUserAuthinfo(context,to);
		String key = getUmengAppkey(context , configAppkey);

		if(to==SHARE_TO.RENR){
			ret = com.umeng.api.sns.Manager.post_Image(context, SnsParams.SNS_RENR_UPLOAD_URL + uid, content, data, key, "renr", location);
		}else if(to==SHARE_TO.SINA){
			ret = com.umeng.api.sns.Manager.post_Image(context, SnsParams.SNS_SINA_UPLOAD_URL + uid, content, data, key, "sina", location);
		}else if(to==SHARE_TO.TENC){
			ret = com.umeng.api.sns.Manager.post_Image(context, SnsParams.SNS_TENC_UPLOAD_URL + uid, content, data, key, "tenc", location);
		}
		return Util.decUpdateReturn(ret);
	}

	/**
	 * 
	 * @param context the Activity Context
	 * @param to share to which sns
	 * @return if the Account has been authorized , return True ,otherwise return false
	 */
	public static boolean isAuthorized(Context context , SHARE_TO to )
	{
		// Checks only the uid stored on the device, with no network call; null and empty both
		// count as not authorized.
		String result = UMSnsService.getUserAuthinfo(context,to);
		return result!=null && !"".equals(result);
	}
	/**
	 * Get oauth info ,whitout http 
	 * @param context the Activity Context
	 * @param to share to which sns
	 * @return the user id stored locally
	 */
	public static String getUserAuthinfo(Context context , SHARE_TO to){
		// Returns the stored uid for the platform, or null when none is stored or 'to' is null.
		SharedPreferences setting = context.getSharedPreferences("SNS", Context.MODE_PRIVATE); 
		String result = null ;
		if(to==SHARE_TO.SINA ) {
			result = setting.getString("sina_uid", null);
		}else if(to==SHARE_TO.TENC){
			result = setting.getString("tenc_uid", null);
		}else if(to==SHARE_TO.RENR){
			result = setting.getString("renr_uid", null);
		}
		return result ;
	}

	/**
	 * Get the Oauth Info from Umeng Cloud
	 * @param context the Activity Context
	 * @param to share to which sns
	 * @return return the Auth info , the response is JSON  Str
	 * @throws UMSNSException if Exception cached 
	 */ 
	public static String getAuthinfoFromCloud(Context context ,SHARE_TO to) throws UMSNSException{
		// Asks the gateway for the auth record, keyed by device id and app key, with an empty
		// body. The raw reply is returned unparsed, and "" when 'to' matches no branch.
		String result="";
		String imei =  getDeviceId(context);
		String key = getUmengAppkey(context, configAppkey);

		if(to==SHARE_TO.RENR)
			result = Manager.post(imei,key,"","http://sns.snsgate.example/renr/authinfo",SHARE_TO.RENR);
		else if (to ==SHARE_TO.SINA)
			result = Manager.post(imei,key,"","http://sns.snsgate.example/sina2/authinfo",SHARE_TO.SINA);
		else if (to ==SHARE_TO.TENC)
			result = Manager.post(imei,key,"","http://sns.snsgate.example/tenc/authinfo",SHARE_TO.TENC);
		return result;
	}

	/**
	 * write off the Account ,just clear the local cache ,do not send message to Umeng Cloud
	 * @param context
	 * @param to
	 */
	public static void writeOffAccount(Context context, SHARE_TO to){
		// Putting null through SharedPreferences.Editor removes the key, so afterwards
		// getUserAuthinfo returns null and isAuthorized returns false. Nothing is sent to the
		// gateway.
		SharedPreferences setting = context.getSharedPreferences("SNS", Context.MODE_PRIVATE); 
		if(to==SHARE_TO.SINA ) {
			setting.edit().putString("sina_uid", null).commit();
			setting.edit().putString("sina_token", null).commit();
			setting.edit().putString("sina_nick", null).commit();
		}else if(to==SHARE_TO.TENC){
			setting.edit().putString("tenc_uid", null).commit();
			setting.edit().putString("tenc_token", null).commit();
			setting.edit().putString("tenc_nick", null).commit();
		}else if(to==SHARE_TO.RENR){
			setting.edit().putString("renr_uid", null).commit();
			setting.edit().putString("renr_token", null).commit();
			setting.edit().putString("renr_nick", null).commit();
		}
	}

	/**
	 * get the default share message figure out in official web
	 * @param to share to which sns 
	 * @return The default share message
	 * @throws UMSNSException
	 */
	public static String getDefaultMsg(Context c , SHARE_TO to) throws UMSNSException {
		// Blocking fetch of the same reply parseMap uses, returning one platform's template
		// unfilled, or "" when its field is missing. A reply that isn't valid JSON becomes a
		// UMSNSException carrying the JSON exception's message.
		String imei = getDeviceId(c);
		String key =  getUmengAppkey(c, configAppkey);
		String response = "" ;
		JSONObject responseJson = null;
		try {
			response   = Manager.get(imei,key,"http://sns.snsgate.example/api/binding_default_messages");
			responseJson = new JSONObject(response);
			if( to == SHARE_TO.RENR ){
				response = responseJson.optString("renr_message");
			}else if( to == SHARE_TO.SINA) {
				response = responseJson.optString("sina_message");
			}else if ( to == SHARE_TO.TENC ) {
				response = responseJson.optString("tenc_message");
			}
		} catch (JSONException e) {
			throw new UMSNSException(e.getMessage(),e.getCause());
		}
		return response;
	}
	/**
	 * get IMEI From user phone
	 * @return the device IMEI
	 */
	private static String getDeviceId(Context c) {
		// TelephonyManager.getDeviceId requires the READ_PHONE_STATE permission. The result is
		// sent as the device id in gateway calls.
		TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	/**
	 * Builds and shows the platform chooser popup. Layout, ids and style are looked up by resource
	 * name, so the host app must ship all of them. After the popup is shown, each entry gets a
	 * click listener, and entries switched off by their "close" string are hidden.
	 */
	private static void shareCommon(final Context context){

		SnsParams.SECRET = "";
		SnsParams.c = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout chooserView = (LinearLayout) inflater.inflate(Util.getIdByReflection(context, "layout", dialogLayout), null);
		RelativeLayout btnRenR = (RelativeLayout) chooserView.findViewById(Util.getIdByReflection(context, "id", btnToRenR));
		RelativeLayout btnSina = (RelativeLayout) chooserView.findViewById(Util.getIdByReflection(context, "id", btnToSina));
		RelativeLayout btnTenc = (RelativeLayout) chooserView.findViewById(Util.getIdByReflection(context, "id", btnToTenc));
		// 设置popWindow的大小
		popupWindow = new PopupWindow(chooserView, LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		// 设置PopupWindow外部区域是否可触摸
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true); // 设置PopupWindow可获得焦点,这个属性决定点击外部是否自动消失
		popupWindow.setAnimationStyle(Util.getIdByReflection(context, "style", popupAnimation));
		popupWindow.showAtLocation(btnTenc, Gravity.CENTER, 0,0);
		// Each entry gets its own listener instance; they differ only in the view id that onClick
		// matches.
		btnRenR.setOnClickListener(new ClickListener(context));
		btnSina.setOnClickListener(new ClickListener(context));
		btnTenc.setOnClickListener(new ClickListener(context));
		setShareDestination(context,btnRenR, btnSina, btnTenc);

	}

	/**
	 * Applies each platform's switch string resource to its chooser entry.
	 */
	private static void setShareDestination( Context c ,RelativeLayout renr , RelativeLayout sina , RelativeLayout tenc ){

		setSharetoItem(c,renr,Util.getIdByReflection(c, "string", shareToRenr));
		setSharetoItem(c,sina,Util.getIdByReflection(c, "string", shareToSina));
		setSharetoItem(c,tenc,Util.getIdByReflection(c, "string", shareToTenc));

	}
	/**
	 * A string equal to "close", ignoring case, hides the entry. Any other value, or a lookup that
	 * throws NotFoundException, leaves it visible.
	 */
	private static void setSharetoItem(Context c ,RelativeLayout item ,int strid){
		try {
			String state = c.getResources().getString(strid);
			if(state.equalsIgnoreCase("close"))
				item.setVisibility(View.GONE);
		} catch (Resources.NotFoundException e) {
			//if the state if not setted , the platform enabled instantly
			//do nothing
		}
	}

	/**
	 * Closes the chooser and opens the chosen screen while keeping the caller's thread free. After
	 * 200 ms the dismiss is posted to the main-thread handler, and 10 ms later message id is sent.
	 * Both go through the same queue, so the popup closes before handleMessage opens the screen.
	 */
	private static void myDismiss(final int id){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
					handler.post(new Runnable() {
						@Override
						public void run() {
							popupWindow.dismiss();
						}
					});
					Thread.sleep(10);
					// id 1, 2 or 3 chooses RENR, SINA or TENC in handleMessage.
					handler.sendEmptyMessage(id);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Picture share through the chooser. The user picks the platform, so SnsParams.TO is set later
	 * in ClickListener; no template is fetched because USINGTEMPLATE is false.
	 */
	public static void share( Context context , byte [] image , String content , final DataSendCallbackListener returnListener) {

		SnsParams.STATUS = content;
		SnsParams.TYPE = SnsParams.INFOR_TYPE.PICTURE;
		SnsParams.PICTURE = image;
		SnsParams.USINGTEMPLATE = false ;
		mShareListener = returnListener ;
		shareCommon(context);
	}

	/**
	 * Stores the map in SnsParams.map, where handleMessage reads it to fetch and fill the
	 * templates after the chooser closes.
	 */
	public static void share( Context context , byte [] image , Map<String, String> map , final DataSendCallbackListener returnListener){
		SnsParams.STATUS = "";
		SnsParams.TYPE = SnsParams.INFOR_TYPE.PICTURE;
		SnsParams.PICTURE = image;
		SnsParams.USINGTEMPLATE = true ;
		mShareListener = returnListener ;
		SnsParams.map = map ;
		shareCommon(context);
	}

	/**
	 * Text template variant; PICTURE is left as it was, and TYPE TEXT marks the share as text.
	 */
	public static void share( Context context , Map<String, String> map , final DataSendCallbackListener returnListener ){
		SnsParams.STATUS = "";
		SnsParams.TYPE = SnsParams.INFOR_TYPE.TEXT;
		SnsParams.USINGTEMPLATE = true ;
		mShareListener = returnListener ;
		SnsParams.map = map ;
		shareCommon(context);
	}

	/**
	 * Plain text share through the chooser, with no template fetch.
	 */
	public static void share( Context context , String content , final DataSendCallbackListener returnListener){
		SnsParams.STATUS = content;
		SnsParams.TYPE = SnsParams.INFOR_TYPE.TEXT;
		SnsParams.USINGTEMPLATE = false ;
		mShareListener = returnListener ;
		shareCommon(context);
	}

	/**
	 * Handles a tap on a chooser entry by matching the tapped view's id against the ids resolved
	 * from the btnTo* names.
	 */
	private static class ClickListener implements View.OnClickListener{

		private Context context;

		public ClickListener(Context c){
			context = c;
		}

		/**
		 * SnsParams.TO is set before myDismiss so the screen the handler opens sees the chosen
		 * platform. The entry is made unclickable so further taps during the 210 ms delay (200 +
		 * 10) do not queue more screens.
		 */
		public void onClick( View v ) {
			int id = v.getId();

			if( id == Util.getIdByReflection(context , "id" , btnToRenR)) {
				SnsParams.TO = SHARE_TO.RENR;
				v.setClickable(false);
				myDismiss(1);
			}else if( id == Util.getIdByReflection(context , "id" , btnToSina) ) {
				SnsParams.TO = SHARE_TO.SINA;
				v.setClickable(false);
				myDismiss(2);
			}else if( id == Util.getIdByReflection(context , "id" , btnToTenc) ) {
				SnsParams.TO = SHARE_TO.TENC;
				v.setClickable(false);
				myDismiss(3);
			}
		}
	}
}
