package com.umeng.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Location;

import com.umeng.api.sns.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.RETURN_STATUS;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import java.util.Collections;

import org.junit.Test;

public class UpdateTest extends SnsTestCase {

	static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};

	@Test
	public void postsWithoutAScreen() throws Exception {
		String uid = bind(SHARE_TO.SINA);

		assertEquals(RETURN_STATUS.UPDATED, UMSnsService.update(host, SHARE_TO.SINA, "第一条"));
		assertEquals(RETURN_STATUS.REPEATED, UMSnsService.update(host, SHARE_TO.SINA, "第一条"));
		assertEquals(RETURN_STATUS.UPDATED, UMSnsService.update(host, SHARE_TO.SINA, "带图", PICTURE));
		assertTrue(lastAcceptedStatus(), lastAcceptedStatus().endsWith("uid=" + uid + " content=带图 picture=7 bytes location=none"));
		assertEquals(RETURN_STATUS.UPDATED, UMSnsService.update(host, SHARE_TO.SINA, Collections.singletonMap("who", "小明"), "{who}的{what}"));
		assertEquals(RETURN_STATUS.REPEATED, UMSnsService.update(host, SHARE_TO.SINA, "小明的{what}"));
		assertEquals(RETURN_STATUS.UPDATED, UMSnsService.update(host, SHARE_TO.SINA, Collections.singletonMap("what", "图"), "{what}", PICTURE));
		assertEquals(RETURN_STATUS.UPDATED, UMSnsService.update(host, SHARE_TO.SINA, "屏幕上的一条", (Location) null));
		assertEquals(RETURN_STATUS.UPDATED, UMSnsService.update(host, SHARE_TO.SINA, "屏幕上的图", PICTURE, null));
	}

	@Test
	public void aPictureOverTwoMillionBytesIsNotSent() throws Exception {
		bind(SHARE_TO.TENC);

		assertEquals(RETURN_STATUS.FILE_TO_LARGE, UMSnsService.update(host, SHARE_TO.TENC, "大图", new byte[2000001]));
		assertEquals(RETURN_STATUS.FILE_TO_LARGE, UMSnsService.update(host, SHARE_TO.TENC, "大图", new byte[2000001], null));
		assertEquals(RETURN_STATUS.UPDATED, UMSnsService.update(host, SHARE_TO.TENC, "刚好", new byte[2000000]));
	}

	@Test
	public void aServerErrorCodeArrivesAsAnException() throws Exception {
		try {
			UMSnsService.update(host, SHARE_TO.RENR, "没有绑定");
			fail();
		} catch (UMSNSException e) {
			assertEquals(5003, e.getErrorCode());
		}
		bind(SHARE_TO.RENR);
		try {
			UMSnsService.update(host, SHARE_TO.RENR, "  ");
			fail();
		} catch (UMSNSException e) {
			assertEquals(5007, e.getErrorCode());
		}
	}

	@Test
	public void theLocationIsSentOnlyWithUseLocation() throws Exception {
		bind(SHARE_TO.SINA);
		Location fix = new Location("gps");
		fix.setLatitude(31.2304);
		fix.setLongitude(121.4737);
		fix.setTime(1700000000000L);

		UMSnsService.update(host, SHARE_TO.SINA, "没有位置", fix);
		assertTrue(lastAcceptedStatus(), lastAcceptedStatus().endsWith("location=none"));
		UMSnsService.UseLocation = true;
		UMSnsService.update(host, SHARE_TO.SINA, "有位置", fix);
		assertTrue(lastAcceptedStatus(), lastAcceptedStatus().endsWith("location=31.2304,121.4737 at 1700000000000"));
		UMSnsService.update(host, SHARE_TO.SINA, "有位置的图", PICTURE, fix);
		assertTrue(lastAcceptedStatus(), lastAcceptedStatus().endsWith("picture=7 bytes location=31.2304,121.4737 at 1700000000000"));
	}

	@Test
	public void defaultMessageComesFromTheServer() throws Exception {
		assertEquals("推荐《{title}》，来自{app}", UMSnsService.getDefaultMsg(host, SHARE_TO.TENC));
	}
}
