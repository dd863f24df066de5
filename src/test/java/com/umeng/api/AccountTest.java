/*
 * Checks account binding against the share server. A sign-in started through UMSnsService and
 * completed by signIn must leave a uid and a JSON token in the "SNS" preferences and reach the
 * listener. A WebView error must end sign-in without a binding. Stored bindings can be read,
 * written off and queried from the server, and each test uses its own device id, so bindings from
 * other tests never show.
 */
package com.umeng.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;

import com.umeng.api.activity.OauthActivity;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import org.json.JSONObject;
import org.junit.Test;

public class AccountTest extends SnsTestCase {

	@Test
	public void bindingStoresTheAccountAndTellsTheListener() throws Exception {
		Results results = new Results();
		// Asks the library to start its sign-in screen, which signIn then opens and completes.
		UMSnsService.oauthTenc(host, results);
		OauthActivity screen = signIn();

		assertTrue(screen.isFinishing());
		// The WebView must have been pointed at the server's TENC sign-in page.
		assertTrue(shadowOf(webView(screen)).getLastLoadedUrl().startsWith("https://sns.whalecloud.com/tenc/oauth?"));
		assertEquals(SHARE_TO.TENC, results.to);
		SharedPreferences sns = host.getSharedPreferences("SNS", 0);
		// The uid is stored under "<platform>_uid". The token entry is a JSON object whose "key"
		// equals the access_key that the listener received.
		assertEquals(results.values.getString("uid"), sns.getString("tenc_uid", null));
		assertEquals(results.values.getString("access_key"), new JSONObject(sns.getString("tenc_token", null)).getString("key"));
	}

	@Test
	public void aPageErrorClosesTheSignInScreen() {
		Results results = new Results();
		UMSnsService.oauthRenr(host, results);
		OauthActivity screen = startNext(OauthActivity.class);
		WebView web = webView(screen);
		// -2 is WebViewClient.ERROR_HOST_LOOKUP. The error must reach onError with that code and
		// close the screen.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup failed", shadowOf(web).getLastLoadedUrl());

		assertTrue(screen.isFinishing());
		assertEquals(-2, results.error.getErrorCode());
		assertFalse(UMSnsService.isAuthorized(host, SHARE_TO.RENR));
	}

	@Test
	public void localBindingIsReadAndWrittenOff() throws Exception {
		String uid = bind(SHARE_TO.RENR);

		assertTrue(UMSnsService.isAuthorized(host, SHARE_TO.RENR));
		assertFalse(UMSnsService.isAuthorized(host, SHARE_TO.SINA));
		// getAccessToken returns the stored token as JSON containing the uid, and returns null
		// once the account is written off.
		assertEquals(uid, UMSnsService.getAccessToken(host, SHARE_TO.RENR).getString("uid"));
		UMSnsService.writeOffAccount(host, SHARE_TO.RENR);
		assertFalse(UMSnsService.isAuthorized(host, SHARE_TO.RENR));
		assertNull(UMSnsService.getAccessToken(host, SHARE_TO.RENR));
	}

	@Test
	public void bindingInfoComesFromTheServer() throws Exception {
		String uid = bind(SHARE_TO.SINA);

		assertEquals(uid, new JSONObject(UMSnsService.getAuthinfoFromCloud(host, SHARE_TO.SINA)).getString("uid"));
		// A platform never bound on this device gives an empty string, not null or JSON.
		assertEquals("", UMSnsService.getAuthinfoFromCloud(host, SHARE_TO.TENC));
	}
}
