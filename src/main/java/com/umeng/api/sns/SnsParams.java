/*
 * Holds the shared settings and constants for social-network sharing. The mutable static fields
 * carry the state of the current request: the URL parameter map, user id, secret, device id,
 * status text, picture bytes, context, share target and content type. The final constants name the
 * preference keys, HTTP header and post fields, resource types and the per-network endpoints.
 * Because the mutable fields are static and unsynchronized, every caller reads and overwrites the
 * same values, and one request's values stay visible to the next until they are replaced.
 */
package com.umeng.api.sns;

import android.content.Context;

import java.util.Map;

/**
 * sns参数配置文件。
 */
public class SnsParams {
	// 存放请求url的参数map。
	public static Map<String, String> map;
	/**
	 * Nothing in this class assigns UID, SECRET or IMEI, so they read as null until some caller
	 * sets them.
	 */
	public static String UID;
	public static String SECRET;
	public static String IMEI;
	public static String STATUS = "";// 发布内容。
	/**
	 * PICTURE starts as null; MAXIMGSIZE below is the size constant kept alongside it.
	 */
	public static byte[] PICTURE;
	public static Context c;
	/**
	 * TO starts as null, and its type is declared in UMSnsService.
	 */
	public static UMSnsService.SHARE_TO TO;
	public static String APPKEY = "fake_key";// 默认key。
	/**
	 * TYPE starts at UNKNOW, so code that reads it before anything is assigned sees neither TEXT
	 * nor PICTURE.
	 */
	public static INFOR_TYPE TYPE = INFOR_TYPE.UNKNOW;
	/**
	 * Starts false and nothing here changes it.
	 */
	public static boolean USINGTEMPLATE = false;

	/**
	 * 信息类型
	 */
	public enum INFOR_TYPE {
		/**
		 * UNKNOW is spelled as it stands, and any code that names it must use this spelling.
		 */
		TEXT, PICTURE, UNKNOW
	};

	public static final long MAXIMGSIZE = 2000000;
	public static final int SNS_MAX_STATUSLENGTH = 140;// 发表微博的最大长度,中英文均为140。
	public static final String SNS_CURRENTVERSION = "1.3.6";
	public static final String CLIENTTYPE = "mobile";// clienttype传入参数。
	public static final int SUCCESS_CODE = 200;// 成功操作对应的服务器返回状态码。
	/**
	 * If these bounds are compared strictly, 199 and 400 admit exactly the codes 200 through 399;
	 * for example 302 passes and 400 fails.
	 */
	public static final int MIN_HTTPSTATUSCODE = 199;// 检测正确值的最小边界值。
	public static final int MAX_HTTPSTATUSCODE = 400;// 检测正确值的最大边界值。

	// sns——sharePreference几处变量
	public static final String SNS_SharedPrefer = "SNS";
	/**
	 * These keys live inside the preferences file named by SNS_SharedPrefer. Each network has its
	 * own uid, nickname and access-token key, so binding one network never overwrites another's
	 * entries.
	 */
	public static final String SNS_TOPICS = "topics";
	public static final String SNS_SINA_UID = "sina_uid";
	public static final String SNS_TENC_UID = "tenc_uid";
	public static final String SNS_RENR_UID = "renr_uid";
	public static final String SNS_SINA_NICKNAME = "sina_nick";
	public static final String SNS_TENC_NICKNAME = "tenc_nick";
	public static final String SNS_RENR_NICKNAME = "renr_nick";
	public static final String SNS_SINA_ACCESSTOKEN = "sina_token";
	public static final String SNS_TENC_ACCESSTOKEN = "tenc_token";
	public static final String SNS_RENR_ACCESSTOKEN = "renr_token";
	public static final String JSON_RENR_DEFAULT_MSG = "renr_message";
	public static final String JSON_SINA_DEFAULT_MSG = "sina_message";
	public static final String JSON_TENC_DEFAULT_MSG = "tenc_message";
	/**
	 * These keys differ from the JSON_ keys above, so the two sets never collide when stored side
	 * by side.
	 */
	public static final String RENR_DEFAULT_MSG = "renr_default_msg";
	public static final String SINA_DEFAULT_MSG = "sina_default_msg";
	public static final String TENC_DEFAULT_MSG = "tenc_default_msg";
	/**
	 * 请求URI
	 */
	public 	static final String UMSNSRenrUserInfoURL = "http://sns.whalecloud.com/renr/info?";
	/**
	 * The info, friends and topic addresses end in '?', so callers append key=value pairs directly
	 * with no separator of their own.
	 */
	public 	static final String UMSNSSinaUserInfoURL = "http://sns.whalecloud.com/sina2/getinfo?";
	public 	static final String UMSNSTencUserInfoURL = "http://sns.whalecloud.com/tenc/getinfo?";
	public 	static final String UMSNSHotTopicListUrl = "http://api.t.sina.com.cn/trends/weekly.json?";
	public 	static final String UMSNSSinaFriendsListUrl = "http://sns.whalecloud.com/sina2/friends?";
	/**
	 * The private-message addresses have no trailing '?', so string concatenation alone cannot add
	 * a query to them the way it can for the addresses ending in '?'.
	 */
	public 	static final String UMSNSSinaPrivateMsgUrl = "http://sns.whalecloud.com/sina2/send_private_message";
	public 	static final String UMSNSTencFriendsListUrl = "http://sns.whalecloud.com/tenc/friends?";
	public 	static final String UMSNSTencPrivateMsgUrl = "http://sns.whalecloud.com/tenc/send_private_message";
	public 	static final String UMSNSRenrFriendsListUrl = "http://sns.whalecloud.com/renr/friends?";
	public 	static final String UMSNSRenrPrivateMsgUrl = "http://sns.whalecloud.com/renr/send_private_message";

	// netconnect
	public static final int MODE = 3;
	public static final String SNS_HTTPHEADER_IMEI = "imei";
	public static final String SNS_HTTPHEADER_KEY = "appkey";
	public static final String SNS_HTTPHEADER_VERSION = "version";
	public static final String SNS_HTTPHEADER_SECRET = "secret";
	public static final String SNS_HEADER_CLIENTTYPE = "clienttype";
	public static final String SNS_POST_CONTENT = "content";
	public static final String SNS_POST_UPFILE = "upimg";
	/**
	 * Post field names for a location fix: latitude, longitude and the time of the fix.
	 */
	public static final String SNS_POST_GPS_LAT = "lat";
	public static final String SNS_POST_GPS_LNG = "long";
	public static final String SNS_POST_GPS_TIME = "gpst";

	// R文件中的资源类型
	public static final String URL_SCHEMA = "schema";
	/**
	 * ID through STYLE match Android resource type names, the form Resources.getIdentifier accepts
	 * as its type argument when a resource is looked up by name.
	 */
	public static final String ID = "id";
	public static final String LAYOUT = "layout";
	public static final String STRING = "string";
	public static final String DRAWABLE = "drawable";
	public static final String STYLE = "style";



	// renr发表post地址
	public static final String SNS_RENR_UPLOAD_URL = "http://sns.whalecloud.com/renr/upload?uid=";
	// sina发表post地址
	public static final String SNS_SINA_UPLOAD_URL = "http://sns.whalecloud.com/sina2/upload?uid=";
	// tenc发表post地址
	public static final String SNS_TENC_UPLOAD_URL = "http://sns.whalecloud.com/tenc/upload?uid=";
	// renr更新post地址
	public static final String SNS_RENR_UPDATE_URL = "http://sns.whalecloud.com/renr/update?uid=";
	// sina更新post地址
	public static final String SNS_SINA_UPDATE_URL = "http://sns.whalecloud.com/sina2/update?uid=";
	// Tenc更新post地址
	public static final String SNS_TENC_UPDATE_URL = "http://sns.whalecloud.com/tenc/update?uid=";

	// renrOauth获取urls及post地址。
	public static final String SNS_OAUTHINFO_URL_RENR = "http://sns.whalecloud.com/renr/authinfo";
	// sina获取urls及post地址。
	public static final String SNS_OAUTHINFO_URL_SINA = "http://sns.whalecloud.com/sina2/authinfo";
	// Tenc获取urls及post地址。
	public static final String SNS_OAUTHINFO_URL_TENC = "http://sns.whalecloud.com/tenc/authinfo";

	/**
	 * The upload and update addresses above end in "uid=" so the user id is appended right after.
	 * The oauth addresses instead end in a bare path.
	 */
	public static final String SNS_OAUTH_URL_RENR = "http://sns.whalecloud.com/renr/oauth";

	public static final String SNS_OAUTH_URL_SINA = "http://sns.whalecloud.com/sina2/oauth";

	public static final String SNS_OAUTH_URL_TENC = "http://sns.whalecloud.com/tenc/oauth";

	/**
	 * A single address serves every network here, unlike the per-network paths above.
	 */
	public static final String SNS_URL_DEFAULT_MSG = "http://sns.whalecloud.com/api/binding_default_messages";

	/**
	 * Like the info addresses, this one ends in '?' for directly appended query parameters.
	 */
	public static final String SNS_GEO2ADDRESS_URL = "http://sns.whalecloud.com/sns/address?";
}
