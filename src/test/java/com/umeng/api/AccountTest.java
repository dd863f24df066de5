package com.umeng.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.umeng.api.activity.OauthActivity;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import org.json.JSONObject;
import org.junit.Test;

public class AccountTest extends SnsTestCase {

	@Test
	public void bindingStoresTheAccountAndTellsTheListener() throws Exception {
		Results results = new Results();
		UMSnsService.oauthTenc(host, results);
		OauthActivity screen = signIn();

		assertTrue(screen.isFinishing());
		assertEquals(SHARE_TO.TENC, results.to);
		SharedPreferences sns = host.getSharedPreferences("SNS", 0);
		assertEquals(results.values.getString("uid"), sns.getString("tenc_uid", null));
		assertEquals(results.values.getString("access_key"), new JSONObject(sns.getString("tenc_token", null)).getString("key"));
	}
}
