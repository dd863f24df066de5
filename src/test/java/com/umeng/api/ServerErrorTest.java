/*
 * Feeds UMSNSException codes to the two catchedException helpers and checks what follows. The
 * outcome is a toast with a code-specific string, the server's message for an unmapped code,
 * nothing for 404, or a new sign-in for 5026 and 5027. The sns Manager takes no context and reads
 * it from the static SnsParams.c, so each test sets that field first. The common Manager takes the
 * context and the status text as arguments.
 */
package com.umeng.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.umeng.api.sns.Manager;
import com.umeng.api.sns.SnsParams;
import com.umeng.api.sns.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ServerErrorTest extends SnsTestCase {

	@Test
	public void anErrorCodeBecomesAToast() {
		SnsParams.c = host;
		Manager.catchedException(new UMSNSException(5003, "userid not exists"));
		// 5003 maps to the uid-not-exist text, and 5017 maps to the generic send-failure text.
		assertEquals(host.getString(R.string.umeng_share_update_uidNotExist), ShadowToast.getTextOfLatestToast());
		Manager.catchedException(new UMSNSException(5017, "content length exceeded"));
		assertEquals(host.getString(R.string.umeng_share_send_failure_alert), ShadowToast.getTextOfLatestToast());

		com.umeng.api.common.Manager.catchedException(new UMSNSException(5018, "image size exceeded"), host, "s");
		assertEquals(host.getString(R.string.umeng_share_update_fileToLarge), ShadowToast.getTextOfLatestToast());
		com.umeng.api.common.Manager.catchedException(new UMSNSException(5001, "invalid whale key"), host, "s");
		// 5001 has no text of its own, so the exception's message is shown as it is.
		assertEquals("invalid whale key", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void code404OnlyLogs() {
		SnsParams.c = host;
		Manager.catchedException(new UMSNSException(404, "not found"));
		com.umeng.api.common.Manager.catchedException(new UMSNSException(404, "not found"), host, "s");
		// Neither helper shows a toast for 404.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void renrenIsBoundAgainOn5026() throws Exception {
		String old = bind(SHARE_TO.RENR);
		SnsParams.c = host;
		// 5026 starts a new RENR sign-in, which signIn completes. The binding must then hold a
		// different uid.
		Manager.catchedException(new UMSNSException(5026, "please rebinding renren account"));
		signIn();

		assertTrue(UMSnsService.isAuthorized(host, SHARE_TO.RENR));
		String uid = UMSnsService.getUserAuthinfo(host, SHARE_TO.RENR);
		assertFalse(old.equals(uid));
		assertTokenOf(SHARE_TO.RENR, uid);
	}

	/**
	 * The token's uid must match the stored uid, and its key must not be empty.
	 */
	private void assertTokenOf(SHARE_TO to, String uid) throws Exception {
		JSONObject token = UMSnsService.getAccessToken(host, to);
		assertEquals(uid, token.getString("uid"));
		assertFalse(token.getString("key").isEmpty());
	}

	@Test
	public void sinaIsBoundAgainOn5027AndRenrenIsLeftAlone() throws Exception {
		String renren = bind(SHARE_TO.RENR);
		SnsParams.c = host;
		// 5027 rebinds only SINA. The RENR entries must survive, and the rebinding stores no SINA
		// nick name.
		Manager.catchedException(new UMSNSException(5027, "Sina OAuth token expire!"));
		signIn();

		SharedPreferences sns = host.getSharedPreferences("SNS", 0);
		assertEquals(renren, sns.getString("renr_uid", null));
		assertTrue(sns.contains("renr_token"));
		assertTrue(UMSnsService.isAuthorized(host, SHARE_TO.SINA));
		assertTokenOf(SHARE_TO.SINA, sns.getString("sina_uid", null));
		assertNull(sns.getString("sina_nick", null));
	}

	@Test
	public void afterBindingAgainOn5027TheStatusIsSentAgain() throws Exception {
		String renren = bind(SHARE_TO.RENR);
		// TO and TYPE describe the post that failed, so after sign-in the text given to
		// catchedException can be sent again as a SINA text status.
		SnsParams.TO = SHARE_TO.SINA;
		SnsParams.TYPE = SnsParams.INFOR_TYPE.TEXT;
		SnsParams.c = host;
		com.umeng.api.common.Manager.catchedException(new UMSNSException(5027, "Sina OAuth token expire!"), host, "再发一次");
		signIn();

		String sina = UMSnsService.getUserAuthinfo(host, SHARE_TO.SINA);
		waitUntil(() -> {
			try {
				// The server logs each accepted status. The last line must carry the new uid, the
				// same words, no picture and no location.
				return lastAcceptedStatus().endsWith("sina2 uid=" + sina + " content=再发一次 picture=0 bytes location=none");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// Rebinding SINA must leave the RENR binding unchanged.
		assertEquals(renren, UMSnsService.getUserAuthinfo(host, SHARE_TO.RENR));
		assertTokenOf(SHARE_TO.SINA, sina);
	}
}
