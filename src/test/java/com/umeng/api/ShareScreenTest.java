/*
 * Drives UpdateStatusActivity the way a host app would. A shareTo call or a binding starts a
 * screen, open or signIn builds it from that intent, and the test then clicks its views. Results
 * are read through the Results listener, from the latest toast when no listener is given, or from
 * the server's log of accepted statuses. Sending and address lookups run on background threads, so
 * every check after a click goes through waitUntil. Location tests configure the shadow
 * LocationManager before opening the screen.
 */
package com.umeng.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.api.activity.OauthActivity;
import com.umeng.api.activity.UpdateStatusActivity;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.RETURN_STATUS;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareScreenTest extends SnsTestCase {

	/**
	 * Eight bytes, so an upload shows in the server's log as "picture=8 bytes".
	 */
	static final byte[] PICTURE = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4};

	/**
	 * The screen opened last; the view helpers below read from it.
	 */
	UpdateStatusActivity screen;

	UpdateStatusActivity open() {
		// Opens the screen from the intent that the latest shareTo call started.
		return screen = startNext(UpdateStatusActivity.class);
	}

	EditText edit() {
		return (EditText) screen.findViewById(R.id.edit);
	}

	TextView text(int id) {
		return (TextView) screen.findViewById(id);
	}

	void click(int id) {
		screen.findViewById(id).performClick();
	}

	@Test
	public void sharingTextSendsInTheBackground() throws Exception {
		bind(SHARE_TO.SINA);
		Results results = new Results();
		UMSnsService.shareToSina(host, "今天天气不错", results);
		open();
		// The words passed to shareToSina prefill the edit box.
		assertEquals("今天天气不错", edit().getText().toString());
		assertEquals("分享到新浪微博", text(R.id.title).getText().toString());

		click(R.id.btnSend);
		// The screen closes at once and the post completes afterwards, so the listener is polled.
		assertTrue(screen.isFinishing());
		waitUntil(() -> results.status != null);
		assertEquals(RETURN_STATUS.UPDATED, results.status);
		assertEquals(SHARE_TO.SINA, results.to);
	}

	@Test
	public void withoutAListenerTheResultIsAToast() throws Exception {
		bind(SHARE_TO.RENR);
		// Posts the same words directly first, so the screen's post is a duplicate. With a null
		// listener, the REPEATED result appears as a toast.
		UMSnsService.update(host, SHARE_TO.RENR, "说过了");
		UMSnsService.shareToRenr(host, "说过了", null);
		open();
		click(R.id.btnSend);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(host.getString(R.string.umeng_share_update_repeated), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aServerErrorGoesToTheListener() throws Exception {
		bind(SHARE_TO.TENC);
		// Replaces the stored uid with one the server doesn't know, so the post fails with 5003
		// and the listener's failure callback receives it.
		host.getSharedPreferences("SNS", 0).edit().putString("tenc_uid", "no-such-uid").commit();
		Results results = new Results();
		UMSnsService.shareToTenc(host, "没有这个账号", results);
		open();
		click(R.id.btnSend);
		waitUntil(() -> results.error != null);
		assertEquals(5003, results.error.getErrorCode());
	}

	@Test
	public void aPictureWithOrWithoutWordsIsShownAndUploaded() throws Exception {
		String uid = bind(SHARE_TO.TENC);
		for (String words : new String[] {"", "看看这张图"}) {
			Results results = new Results();
			UMSnsService.shareToTenc(host, PICTURE, words, results);
			open();
			// The picture is shown asynchronously, so the test waits for the image view before
			// sending.
			waitUntil(() -> screen.findViewById(R.id.image).getVisibility() == View.VISIBLE);

			click(R.id.btnSend);
			waitUntil(() -> results.status != null);
			assertEquals(RETURN_STATUS.UPDATED, results.status);
			// With or without words, the server must receive the eight picture bytes and no
			// location.
			assertTrue(lastAcceptedStatus(), lastAcceptedStatus().endsWith("uid=" + uid + " content=" + words + " picture=8 bytes location=none"));
		}
	}

	@Test
	public void aTemplateIsFilledIntoTheEditBox() throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("app", "读书");
		map.put("title", "围城");
		UMSnsService.shareToSina(host, PICTURE, map, null);
		open();
		// The map is filled in asynchronously, and its values end up in the edit box text.
		waitUntil(() -> edit().getText().length() > 0);
		assertEquals("我在读书里读到了《围城》，推荐给大家！", edit().getText().toString());
	}

	@Test
	public void emoticonsAreShownAsImagesAndSentAsText() throws Exception {
		bind(SHARE_TO.SINA);
		Results results = new Results();
		UMSnsService.shareToSina(host, "好", results);
		open();
		// The counter shows how many of 140 characters remain: "好" is one character, so 139
		// remain.
		assertEquals("139", text(R.id.wordCount).getText().toString());

		GridView grid = (GridView) screen.findViewById(R.id.gridView);
		click(R.id.btnFaces);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Position 1 is the second emoticon. Choosing it closes the grid and inserts an image
		// whose src is that drawable's id.
		grid.performItemClick(null, 1, 1);
		assertEquals(View.GONE, grid.getVisibility());
		assertTrue(Html.toHtml(edit().getText()).contains("<img src=\"" + R.drawable.umeng_share_face_02 + "\">"));
		// The emoticon counts as its four-character text, so the counter drops from 139 to 135.
		assertEquals("135", text(R.id.wordCount).getText().toString());

		click(R.id.btnSend);
		waitUntil(() -> results.status != null);
		// A direct update of "好[馋嘴]" comes back as a repeat, which shows that the screen sent the
		// emoticon as that text.
		assertEquals(RETURN_STATUS.REPEATED, UMSnsService.update(host, SHARE_TO.SINA, "好[馋嘴]"));
	}

	@Test
	public void sendIsRefusedWithAToastUntilTheTextIsFit() throws Exception {
		bind(SHARE_TO.TENC);
		UMSnsService.shareToTenc(host, "", null);
		open();
		click(R.id.btnSend);
		// Empty text is refused with a toast, and the screen stays open.
		assertEquals(host.getString(R.string.umeng_share_update_contentEmpty), ShadowToast.getTextOfLatestToast());

		edit().setText(new String(new char[141]).replace('\0', '字'));
		// 141 characters leave -1, and sending is refused.
		assertEquals("-1", text(R.id.wordCount).getText().toString());
		click(R.id.btnSend);
		assertEquals(host.getString(R.string.umeng_share_update_msgLengthExtendsLimit), ShadowToast.getTextOfLatestToast());

		edit().setText("读书 ");
		// The cursor sits after "读书 ". The topic button inserts a hash-wrapped prompt there and
		// selects the prompt.
		edit().setSelection(3);
		click(R.id.btnTopic);
		assertEquals("读书 #请输入话题#", edit().getText().toString());
		assertEquals("请输入话题", edit().getText().subSequence(edit().getSelectionStart(), edit().getSelectionEnd()).toString());
		click(R.id.btnSend);
		// An unchanged topic prompt blocks sending.
		assertEquals(host.getString(R.string.umeng_share_update_uneditTopic), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());

		edit().getText().replace(edit().getSelectionStart(), edit().getSelectionEnd(), "好书");
		// With the cursor at the start, the name button inserts "@" followed by a selected prompt
		// there.
		edit().setSelection(0);
		click(R.id.btnFrom);
		assertEquals("@请输入姓名读书 #好书#", edit().getText().toString());
		assertEquals("请输入姓名", edit().getText().subSequence(edit().getSelectionStart(), edit().getSelectionEnd()).toString());
		click(R.id.btnSend);
		// Unlike the topic prompt, an unchanged name prompt does not block sending.
		assertTrue(screen.isFinishing());
		waitUntil(() -> host.getString(R.string.umeng_share_update_updated).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backWithUnsentWordsAsksFirst() {
		UMSnsService.shareToSina(host, "还没发", null);
		open();
		click(R.id.btnFaces);
		// The first back press only hides the emoticon grid and consumes the key, without a
		// dialog.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.GONE, screen.findViewById(R.id.gridView).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(screen.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog handles its button click through a posted message, so the main looper must
		// run before the screen finishes.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theAccountNameIsFetchedOnceAndStored() throws Exception {
		String uid = bind(SHARE_TO.TENC);
		UMSnsService.shareToTenc(host, "你好", null);
		open();
		// The nick name is fetched from the server after the screen opens and is then kept under
		// "tenc_nick".
		waitUntil(() -> text(R.id.nickName).getText().toString().equals("当前账号: 腾讯用户" + uid));
		assertEquals("腾讯用户" + uid, host.getSharedPreferences("SNS", 0).getString("tenc_nick", null));

		UMSnsService.shareToSina(host, "你好", null);
		open();
		// A second screen, for the unbound SINA account, shows the unbound label instead of a nick
		// name.
		assertEquals("当前账号: 尚未绑定", text(R.id.nickName).getText().toString());
	}

	@Test
	public void sendingWhileUnboundBindsFirst() throws Exception {
		Results results = new Results();
		UMSnsService.shareToRenr(host, "先绑定再发", results);
		open();
		click(R.id.btnSend);
		// Sending while unbound opens sign-in instead of closing the screen. Once signIn
		// completes, the held post is sent and reported.
		assertFalse(screen.isFinishing());
		signIn();
		waitUntil(() -> results.status != null);
		assertEquals(RETURN_STATUS.UPDATED, results.status);
		assertTrue(UMSnsService.isAuthorized(host, SHARE_TO.RENR));
	}

	@Test
	public void theMenuWritesTheAccountOffAndBindsAgain() throws Exception {
		String old = bind(SHARE_TO.SINA);
		UMSnsService.shareToSina(host, "换个账号", null);
		open();
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		assertEquals("重新绑定账户", menu.getItem(0).getTitle());

		// Item 0 writes the SINA account off at once and starts a new sign-in, and the new binding
		// has a different uid.
		screen.onOptionsItemSelected(new RoboMenuItem(0));
		assertFalse(UMSnsService.isAuthorized(host, SHARE_TO.SINA));
		OauthActivity signInScreen = signIn();
		assertTrue(signInScreen.isFinishing());
		assertFalse(old.equals(UMSnsService.getUserAuthinfo(host, SHARE_TO.SINA)));
	}

	void giveAFix() {
		LocationManager manager = host.getSystemService(LocationManager.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9042);
		fix.setLongitude(116.4074);
		// This time appears in the server's log after "at".
		fix.setTime(1700000000000L);
		// An enabled GPS provider with a cached location, so LocationAgent reports it at once
		// without waiting for an update.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void theLocationIsShownAndSentWithThePost() throws Exception {
		UMSnsService.UseLocation = true;
		giveAFix();
		bind(SHARE_TO.SINA);
		Results results = new Results();
		UMSnsService.shareToSina(host, "我在这里", results);
		open();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnLocationSwitch).getVisibility());
		// With UseLocation on and SINA as the target, the switch is shown, but nothing is located
		// until it is clicked.
		assertEquals(View.GONE, text(R.id.location_addr).getVisibility());

		click(R.id.btnLocationSwitch);
		// The label shows the address text that the server gave for these coordinates, and the
		// progress bar must be gone once it arrives.
		waitUntil(() -> text(R.id.location_addr).getText().toString().equals("北纬39.9042°，东经116.4074°附近"));
		assertEquals(View.GONE, screen.findViewById(R.id.locating_progressbar).getVisibility());
		click(R.id.btnSend);
		waitUntil(() -> results.status != null);
		assertTrue(lastAcceptedStatus(), lastAcceptedStatus().endsWith("content=我在这里 picture=0 bytes location=39.9042,116.4074 at 1700000000000"));

		Results switchedOff = new Results();
		UMSnsService.shareToSina(host, "不说在哪里", switchedOff);
		open();
		click(R.id.btnLocationSwitch);
		waitUntil(() -> text(R.id.location_addr).getText().toString().equals("北纬39.9042°，东经116.4074°附近"));
		// Switching location off after it arrived must leave the post without a location.
		click(R.id.btnLocationSwitch);
		click(R.id.btnSend);
		waitUntil(() -> switchedOff.status != null);
		assertTrue(lastAcceptedStatus(), lastAcceptedStatus().endsWith("content=不说在哪里 picture=0 bytes location=none"));
	}

	@Test
	public void theLocationSwitchIsOfferedOnlyWhereItShouldBe() {
		UMSnsService.UseLocation = true;
		UMSnsService.shareToRenr(host, "人人", null);
		// RENR never gets the switch, even with UseLocation on.
		assertEquals(View.GONE, open().findViewById(R.id.btnLocationSwitch).getVisibility());

		UMSnsService.UseLocation = false;
		UMSnsService.shareToTenc(host, "腾讯", null);
		assertEquals(View.GONE, open().findViewById(R.id.btnLocationSwitch).getVisibility());

		UMSnsService.UseLocation = true;
		UMSnsService.LocationAuto = true;
		UMSnsService.shareToTenc(host, "腾讯", null);
		open();
		// With LocationAuto on, locating starts when the screen opens, so the progress bar shows
		// before any click.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.locating_progressbar).getVisibility());
	}

	@Test
	public void withoutALastFixTheScreenWaitsForOne() throws Exception {
		UMSnsService.UseLocation = true;
		LocationManager manager = host.getSystemService(LocationManager.class);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		UMSnsService.shareToTenc(host, "哪里", null);
		open();
		click(R.id.btnLocationSwitch);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(-33.8688);
		fix.setLongitude(-70.6693);
		// With no cached location, the screen asks GPS for one update, and simulateLocation
		// delivers it. Negative values come back as south and west.
		shadowOf(manager).simulateLocation(fix);
		waitUntil(() -> text(R.id.location_addr).getText().toString().equals("南纬33.8688°，西经70.6693°附近"));
	}

	@Test
	public void withoutAFixTheScreenSaysSo() throws Exception {
		UMSnsService.UseLocation = true;
		// With location off there is no enabled provider, so LocationAgent sends its NO_FIX text
		// at once.
		shadowOf(host.getSystemService(LocationManager.class)).setLocationEnabled(false);
		UMSnsService.shareToSina(host, "哪里", null);
		open();
		click(R.id.btnLocationSwitch);
		waitUntil(() -> text(R.id.location_addr).getVisibility() == View.VISIBLE);
		assertEquals("无法获取位置", text(R.id.location_addr).getText().toString());

		click(R.id.btnLocationSwitch);
		// Switching location off hides the address line again.
		assertEquals(View.GONE, text(R.id.location_addr).getVisibility());
	}
}
