package com.umeng.api;

import static org.junit.Assert.assertEquals;

import android.text.Html;
import android.text.SpannableString;

import com.umeng.api.common.ImageAdapter;
import com.umeng.api.common.Util;
import com.umeng.api.sns.UMSnsService.RETURN_STATUS;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import java.util.Collections;

import org.junit.Test;

public class UtilTest extends SnsTestCase {

	@Test
	public void resultWordsBecomeStatuses() {
		assertEquals(RETURN_STATUS.UPDATED, Util.decUpdateReturn("updated"));
		assertEquals(RETURN_STATUS.REPEATED, Util.decUpdateReturn("repeated"));
		assertEquals(RETURN_STATUS.FILE_TO_LARGE, Util.decUpdateReturn("to_large"));
		assertEquals(RETURN_STATUS.SEND_TIME_EXTENDS_LIMIT, Util.decUpdateReturn("send_time_extends_limit"));
		assertEquals(RETURN_STATUS.NETWORK_UNAVAILABLE, Util.decUpdateReturn("network_unavailable"));
		assertEquals(RETURN_STATUS.NETWORK_UNAVAILABLE, Util.decUpdateReturn("invalid content"));
		assertEquals(RETURN_STATUS.NETWORK_UNAVAILABLE, Util.decUpdateReturn(null));
	}

	@Test
	public void templatesKeepPlaceholdersThatTheMapLacks() {
		assertEquals("$5 买到{title}", Util.parseMap(Collections.singletonMap("price", "$5"), "{price} 买到{title}"));
		assertEquals("{title}", Util.parseMap(null, "{title}"));
	}

	@Test
	public void editBoxHtmlBecomesThePlainStatus() {
		String typed = "a<b> & c  d\n你好\n\n\uD83D\uDE00";
		assertEquals(typed, Util.FilterHtml(Html.toHtml(new SpannableString(typed))));

		new ImageAdapter(host, SHARE_TO.TENC);
		String face = "<img src=\"" + R.drawable.umeng_share_face_01 + "\">";
		assertEquals("/微笑说&quot;\"", Util.FilterHtml("<p dir=\"ltr\">" + face + "<b>说</b>&amp;quot;&quot;</p>\n"));
	}

	@Test
	public void lengthCountsWhatAReaderSees() {
		assertEquals(5, Util.countContentLength("你好ab\uD83D\uDE00"));
		assertEquals(5, Util.countContentLength(Html.toHtml(new SpannableString("你好ab\uD83D\uDE00"))));
		assertEquals(8, Util.countContentLength("<p>a</p>"));
	}

	@Test
	public void resourcesAreFoundByName() {
		assertEquals(R.layout.umeng_share_update, Util.getIdByReflection(host, "layout", "umeng_share_update"));
		assertEquals(0, Util.getIdByReflection(host, "string", "no_such_string"));
		assertEquals("分享成功", Util.getResourceString(host, "umeng_share_update_updated"));
	}

	@Test
	public void signInUrlParametersAreDecoded() {
		assertEquals("a+b c", Util.parseUrl("http://sns.whalecloud.com/main?uid=7&access_key=a%2Bb%20c").getString("access_key"));
	}
}
