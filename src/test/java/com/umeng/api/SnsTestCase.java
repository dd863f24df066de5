/*
 * Base class for the Robolectric tests that talk to a share server on port 80 of the local
 * machine. Before each test it grants permissions, gives the device a new id, resets the library's
 * statics and sets up a plain host Activity. The helpers open the screens the library starts,
 * complete sign-in, and poll the main looper while background threads work. Tests that check the
 * server's side read its log, whose path comes from the "sns.server.log" system property.
 */
package com.umeng.api;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.umeng.api.activity.OauthActivity;
import com.umeng.api.sns.SnsParams;
import com.umeng.api.sns.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.RETURN_STATUS;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A host app's activity, the stand-in server's sign-in played as a browser would, and waiting. */
@RunWith(RobolectricTestRunner.class)
public abstract class SnsTestCase {

	/**
	 * The Robolectric application, used for permissions, system services and the record of started
	 * intents.
	 */
	protected Application app;
	/**
	 * A plain Activity set up fresh for each test; the library is called with it as its context.
	 */
	protected Activity host;

	/** The build starts the stand-in server beside the tests; it may still be starting. */
	@BeforeClass
	public static void waitForServer() throws InterruptedException {
		// 300 attempts 100 ms apart, so the wait lasts about 30 seconds before failing.
		for (int i = 0; i < 300; i++) {
			// Connecting and closing at once only proves that the port accepts connections.
			try (Socket server = new Socket("127.0.0.1", 80)) {
				return;
			} catch (IOException e) {
				Thread.sleep(100);
			}
		}
		fail("the stand-in share server is not running on port 80");
	}

	@Before
	public void setUpHost() {
		app = RuntimeEnvironment.getApplication();
		// Phone state is needed for the device id the library reads, and location for the location
		// tests.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// a device of its own for each test, so that the server's bindings of one don't show in another
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("imei" + System.nanoTime());
		// The library's statics outlive a test, so they are reset before each one.
		UMSnsService.UseLocation = false;
		UMSnsService.LocationAuto = false;
		SnsParams.map = null;
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Lets the library's background work end, and its messages arrive, inside the test that started it. */
	@After
	public void finishBackgroundWork() throws InterruptedException {
		// Waits while any other thread still has a com.umeng.api frame on its stack. The current
		// thread is excluded because the tests themselves live in that package.
		waitUntil(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(thread -> thread.getKey() != Thread.currentThread()
				&& Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().startsWith("com.umeng.api."))));
		// Delivers the messages that those threads posted just before ending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the library asked for last. */
	protected <T extends Activity> T startNext(Class<T> type) {
		// Takes the intent out of the shadow's record, so the same start is never opened twice.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull("no activity was started", intent);
		if (!intent.getComponent().getClassName().equals(type.getName())) {
			fail("started " + intent.getComponent());
		}
		// Builds the activity with the library's own intent, so its extras reach onCreate.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Plays the browser on the sign-in screen that was started: fetches the page and follows it. */
	protected OauthActivity signIn() throws Exception {
		OauthActivity screen = startNext(OauthActivity.class);
		WebView web = webView(screen);
		// The shadow WebView loads nothing, so the test fetches the page itself. The server
		// answers with a redirect whose Location header holds the next URL.
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so that the Location header can be read.
		page.setInstanceFollowRedirects(false);
		String next = page.getHeaderField("Location");
		assertNotNull("the server did not send the browser on", next);
		// a WebView offers the redirect to its client, then finishes loading the page
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, next);
		shadowOf(web).getWebViewClient().onPageFinished(web, next);
		return screen;
	}

	protected WebView webView(OauthActivity screen) {
		ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
		// The WebView is the first child of the screen's root view inside the content frame.
		return (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	protected String bind(SHARE_TO to) throws Exception {
		// Any platform other than SINA or TENC is bound as RENR.
		if (to == SHARE_TO.SINA) {
			UMSnsService.oauthSina(host, null);
		} else if (to == SHARE_TO.TENC) {
			UMSnsService.oauthTenc(host, null);
		} else {
			UMSnsService.oauthRenr(host, null);
		}
		signIn();
		// Returns the uid that the library stored for the platform.
		return UMSnsService.getUserAuthinfo(host, to);
	}

	/** Runs the main looper until the condition holds, while background threads work. */
	protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with 20 ms sleeps, about 10 seconds plus the time the looper takes.
		for (int i = 0; i < 500; i++) {
			// Runs pending main-thread work first, so callbacks delivered as messages are visible
			// to the condition.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** The last status that the stand-in server accepted, as it printed it. */
	protected String lastAcceptedStatus() throws Exception {
		Path log = Paths.get(System.getProperty("sns.server.log"));
		// A missing log reads as one empty line, so endsWith checks fail with their message
		// instead of an exception.
		List<String> lines = Files.exists(log) ? Files.readAllLines(log, StandardCharsets.UTF_8) : Arrays.asList("");
		return lines.get(lines.size() - 1);
	}

	/**
	 * One listener serves both send and sign-in callbacks; each callback stores its value and the
	 * platform it concerns.
	 */
	protected static class Results implements UMSnsService.DataSendCallbackListener, UMSnsService.OauthCallbackListener {
		/**
		 * Volatile, because callbacks may arrive on library threads while the test thread polls
		 * these fields.
		 */
		public volatile RETURN_STATUS status;
		public volatile UMSNSException error;
		public volatile Bundle values;
		public volatile SHARE_TO to;

		public void onDataSendFinished(RETURN_STATUS result, SHARE_TO _to) {
			status = result;
			to = _to;
		}

		public void onDataSendFailedWithException(UMSNSException e, SHARE_TO _to) {
			error = e;
			to = _to;
		}

		public void onComplete(Bundle v, SHARE_TO _to) {
			values = v;
			to = _to;
		}

		public void onError(UMSNSException e, SHARE_TO _to) {
			error = e;
			to = _to;
		}
	}
}
