package com.umeng.api.sns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.api.R;
import com.umeng.api.SnsTestCase;
import com.umeng.api.activity.UpdateStatusActivity;

import java.util.Collections;

import org.junit.Test;

public class ChooserTest extends SnsTestCase {

	PopupWindow tap(int platform) throws Exception {
		PopupWindow popup = UMSnsService.popupWindow;
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(platform).performClick();
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		return popup;
	}

	@Test
	public void tappingAPlatformOpensItsShareScreen() throws Exception {
		UMSnsService.share(host, "大家来看", null);
		PopupWindow popup = tap(R.id.btnToTenc);

		assertFalse(popup.isShowing());
		UpdateStatusActivity screen = startNext(UpdateStatusActivity.class);
		assertEquals("分享到腾讯微博", ((TextView) screen.findViewById(R.id.title)).getText().toString());
		assertEquals("大家来看", ((EditText) screen.findViewById(R.id.edit)).getText().toString());
	}

	@Test
	public void aChosenTemplateIsFilledForThatPlatform() throws Exception {
		UMSnsService.share(host, new byte[] {1, 2, 3}, Collections.singletonMap("title", "边城"), null);
		tap(R.id.btnToRenR);

		UpdateStatusActivity screen = startNext(UpdateStatusActivity.class);
		EditText edit = (EditText) screen.findViewById(R.id.edit);
		waitUntil(() -> edit.getText().length() > 0);
		assertEquals("分享《边城》给人人网的朋友们", edit.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.image).getVisibility());
	}

	@Test
	public void aPlatformSwitchedToCloseIsHidden() {
		Resources shipped = host.getResources();
		Resources closingRenren = new Resources(shipped.getAssets(), shipped.getDisplayMetrics(), shipped.getConfiguration()) {
			@Override
			public String getString(int id) {
				return id == R.string.umeng_share_renr ? "close" : super.getString(id);
			}
		};
		UMSnsService.share(new ContextWrapper(host) {
			@Override
			public Resources getResources() {
				return closingRenren;
			}
		}, "x", null);

		View content = UMSnsService.popupWindow.getContentView();
		assertEquals(View.GONE, content.findViewById(R.id.btnToRenR).getVisibility());
		assertEquals(View.VISIBLE, content.findViewById(R.id.btnToSina).getVisibility());
		assertEquals(View.VISIBLE, content.findViewById(R.id.btnToTenc).getVisibility());
	}
}
