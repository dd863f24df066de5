/*
 * Runs an OAuth sign-in inside a WebView for the SHARE_TO target held in SnsParams.TO, then saves
 * the returned credentials. onCreate picks the start URL, shows a spinner, builds the WebView and
 * sizes the content box from the screen orientation. AuthWebViewClient checks each navigation and
 * each finished page for a URL that starts with the target's wait prefix. doWaitUrl then turns
 * that URL's values into a JSON token, writes it to the "SNS" preferences, finishes the activity
 * and passes the values to the listener. Load errors dismiss the spinner, finish the activity and
 * report to the same listener.
 */
package com.umeng.api.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.umeng.api.common.Util;
import com.umeng.api.sns.SnsParams;
import com.umeng.api.sns.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import org.json.JSONException;
import org.json.JSONObject;

public class OauthActivity extends Activity {

	private LinearLayout mContent;

	private ProgressDialog mpDialog;

	/**
	 * Starts at 0 and becomes 1 once doWaitUrl runs, so onPageFinished does not handle a wait URL
	 * a second time after shouldOverrideUrlLoading has already handled it.
	 */
	private int flag = 0;

	/**
	 * Read once in onCreate from a static on UMSnsService; it may be null, so every callback below
	 * checks it first.
	 */
	private UMSnsService.OauthCallbackListener mListener;

	private WebView mWebView;
	private String mUrl;
	private String progressDialogMsg = "umeng_share_oauth_linkserver";

	/**
	 * Width and height in density-independent units; onCreate multiplies them by the screen
	 * density to get pixels.
	 */
	static final float[] DIMENSIONS_LANDSCAPE = {460, 300};
	static final float[] DIMENSIONS_PORTRAIT = {300, 460};
	static final FrameLayout.LayoutParams FILL =
		new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);

	private final String LOAD_URL_SINA = "https://sns.whalecloud.com/sina2/oauth" + "?" + "imei" + "=" + SnsParams.IMEI + "&" + "appkey" + "=" + SnsParams.APPKEY + "&" + "clienttype" + "=" + "mobile" + "&" + "version" + "=" + "1.3";
	private final String WAIT_URL_SINA = "https://sns.whalecloud.com/sina2/main?uid";

	private final String LOAD_URL_RENR = "https://sns.whalecloud.com/renr/oauth" + "?" + "imei" + "=" + SnsParams.IMEI + "&" + "appkey" + "=" + SnsParams.APPKEY + "&" + "clienttype" + "=" + "mobile" + "&" + "version" + "=" + "1.3";
    private final String WAIT_URL_RENR = "https://sns.whalecloud.com/renr/main?uid";

    private final String LOAD_URL_TENC = "https://sns.whalecloud.com/tenc/oauth" + "?" + "imei" + "=" + SnsParams.IMEI + "&" + "appkey" + "=" + SnsParams.APPKEY + "&" + "clienttype" + "=" + "mobile" + "&" + "version" + "=" + "1.3" + "&" + "schema" + "=https";
    private final String WAIT_URL_TENC = "https://sns.whalecloud.com/main?uid";

	/**
	 * Starts with the SINA prefix and is set again on every shouldOverrideUrlLoading, so
	 * onPageFinished compares against the prefix set most recently.
	 */
	private String waitUrl = WAIT_URL_SINA;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title bar


		mContent = new LinearLayout(this);
		mContent.setOrientation(LinearLayout.VERTICAL);

		mListener = UMSnsService.mOauthListener;

		// The LOAD_URL_* fields are built when the instance is constructed, so they carry whatever
		// IMEI and APPKEY SnsParams held at that moment.
		if (SnsParams.TO == SHARE_TO.SINA){
			mUrl = LOAD_URL_SINA;
		} else if (SnsParams.TO == SHARE_TO.RENR){
			mUrl = LOAD_URL_RENR;
		} else if (SnsParams.TO == SHARE_TO.TENC){
			mUrl = LOAD_URL_TENC;
		}

		Log.i("UmengShare", mUrl);

		mpDialog = new ProgressDialog(this);

		mpDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);

		mpDialog.setIndeterminate(false);

		mpDialog.setCancelable(true);
		mpDialog.setMessage(Util.getResourceString(this,progressDialogMsg));

		// The spinner stays up until the first page finishes, when onPageFinished posts message 1
		// to the handler.
		mpDialog.show();
		setUpWebView();


        Display display = getWindow().getWindowManager().getDefaultDisplay();
        scale = getResources().getDisplayMetrics().density;
        // A screen narrower than it is tall gets the portrait box; at density 2.0 that is
        // 300*2+0.5 = 600.5, cast to 600 px wide, and 460*2+0.5, cast to 920 px tall.
        dimensions = display.getWidth() < display.getHeight() ?
                DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
		addContentView(mContent, new FrameLayout.LayoutParams(
				(int) (dimensions[0] * scale + 0.5f),
				(int) (dimensions[1] * scale + 0.5f)));
        this.setContentView(mContent, mContent.getLayoutParams());
	}
	
	// dismisses the progress dialog once a page has finished loading
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				mpDialog.dismiss();
			}
		};
	};

	float scale;
	float[] dimensions;

	@SuppressLint("SetJavaScriptEnabled")
	private boolean setUpWebView() {

		mWebView = new WebView(this);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new AuthWebViewClient());
		mWebView.getSettings().setJavaScriptEnabled(true);

		mWebView.loadUrl(mUrl);

		mWebView.setLayoutParams(FILL);

		mContent.addView(mWebView);
		return true;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private class AuthWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (SnsParams.TO == SHARE_TO.RENR) {
				waitUrl = WAIT_URL_RENR;
			} else if ( SnsParams.TO == SHARE_TO.SINA) {
				waitUrl = WAIT_URL_SINA;
			} else if ( SnsParams.TO == SHARE_TO.TENC) {
				waitUrl = WAIT_URL_TENC;
			}
			if (url.startsWith(waitUrl)) {
				doWaitUrl(url);
			} else {
				Log.i("UMengShare", "current : " + url);
			}

			// Returning the superclass result lets the WebView keep loading the URL, even after
			// doWaitUrl has finished the activity.
			return super.shouldOverrideUrlLoading(view, url);
		}

		/**
		 * Finishes the activity first, then wraps the error code and description in a
		 * UMSNSException for the listener.
		 */
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e("Tag", "onReceivedError: " + failingUrl + "\nerrCode: "
					+ errorCode + " description:" + description);
			if (mpDialog.isShowing()) {
				mpDialog.dismiss();
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
			OauthActivity.this.finish();
			if (mListener != null) {
				mListener.onError(new UMSNSException(errorCode, description), SnsParams.TO);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		public void onPageFinished(WebView view, String url) {
			handler.sendEmptyMessage(1);

			super.onPageFinished(view, url);

			// Handles a wait URL reached without passing through shouldOverrideUrlLoading, such as
			// the first page loaded, only if doWaitUrl has not already run.
			if (flag == 0 && url.startsWith(waitUrl)) {
				doWaitUrl(url);
			}
		}

		/**
		 * Given uid 1, access_key a and access_secret b in the parsed Bundle, the token becomes
		 * {"uid":"1","key":"a","secret":"b"}.
		 */
		private void doWaitUrl(String url) {
			flag = 1;
			Bundle values = Util.parseUrl(url);
			JSONObject token = new JSONObject();
			try {
				token.put("uid", values.get("uid"));
				token.put("key", values.get("access_key"));
				token.put("secret", values.get("access_secret"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The listener receives the same JSON string under "accesstoken", next to the raw
			// parsed values.
			values.putString("accesstoken", token.toString());
			SharedPreferences settings = getSharedPreferences("SNS", Context.MODE_PRIVATE);
			// Each target has its own key prefix; every put is committed on its own, and the
			// stored nick is reset to null.
			if (SnsParams.TO == SHARE_TO.RENR) {
				settings.edit().putString("renr_uid", values.getString("uid")).commit();
				settings.edit().putString("renr_token", token.toString()).commit();
				settings.edit().putString("renr_nick", null).commit();
			} else if (SnsParams.TO == SHARE_TO.SINA) {
				settings.edit().putString("sina_uid", values.getString("uid")).commit();
				settings.edit().putString("sina_token", token.toString()).commit();
				settings.edit().putString("sina_nick", null).commit();
			} else if (SnsParams.TO == SHARE_TO.TENC) {
				settings.edit().putString("tenc_uid", values.getString("uid")).commit();
				settings.edit().putString("tenc_token", token.toString()).commit();
				settings.edit().putString("tenc_nick", null).commit();
			}

			// The activity is finished before onComplete runs, so the listener never sees this
			// screen still in front.
			OauthActivity.this.finish();
			if (mListener != null) {
				mListener.onComplete(values, SnsParams.TO);
			}
		}
	}

}
