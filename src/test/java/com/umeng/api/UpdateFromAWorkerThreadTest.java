/*
 * Calls UMSnsService.update for an unbound SINA account from a plain thread with no Looper, and
 * expects a UMSNSException to come back. The worker catches every Throwable into a one-element
 * array, so any other failure fails the assertion with its text instead of dying unseen on the
 * worker.
 */
package com.umeng.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.umeng.api.sns.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A sandbox of its own (its Config differs from the other tests'), so that UMSnsService is first
 * used here, from a worker thread, as a host may post without a screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.umeng.api.sns")
public class UpdateFromAWorkerThreadTest {

	@Test
	public void theFirstCallMayComeFromAThreadWithoutALooper() throws Exception {
		// This class does not extend SnsTestCase, so that class's @BeforeClass does not run and
		// the server wait is called directly.
		SnsTestCase.waitForServer();
		Application app = RuntimeEnvironment.getApplication();
		// Only phone state is granted, since no location is needed here.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A lambda can only capture effectively final locals, so the result goes into an array
		// slot; join makes that write visible here.
		Object[] outcome = new Object[1];
		Thread worker = new Thread(() -> {
			try {
				outcome[0] = UMSnsService.update(app, SHARE_TO.SINA, "还没有绑定");
			} catch (Throwable e) {
				outcome[0] = e;
			}
		});
		worker.start();
		worker.join();

		// The assertion message shows either the returned status or the other Throwable.
		assertTrue(String.valueOf(outcome[0]), outcome[0] instanceof UMSNSException);
	}
}
