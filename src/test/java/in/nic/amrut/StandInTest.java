package in.nic.amrut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import amrutserver.StandInServer;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the stand-in server on the port of the app's URL strings, and drives the app from
 * LoginPage as a user would. AsyncTasks run their background step at once; idle() delivers
 * their results on the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
	static final String SECTOR_USER = "9876543210", SECTOR_USER_ID = "ULB0801";
	static final String PLAIN_USER = "9123456780", PLAIN_USER_ID = "ULB0802";
	StandInServer server;
	Application app;

	@Before
	public void startStandIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		int port = new URL(app.getString(R.string.mobile_no_sent)).getPort();
		server = new StandInServer("stubs/seed.json", port);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void stopStandIn() {
		server.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(View field, String text) {
		((EditText) field).setText(text);
	}

	static void click(View button) {
		button.performClick();
		idle();
	}

	/** Reads the latest alert's message and presses its OK. */
	static String okLatestAlert() {
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(alert).getMessage().toString();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return message;
	}

	LoginPage startLoginPage() {
		return Robolectric.buildActivity(LoginPage.class).setup().get();
	}

	/** Asks for an OTP and enters it with the login ID on LoginPage. */
	LoginPage enterOtp(String mobile, String loginId) {
		LoginPage page = startLoginPage();
		type(page.findViewById(R.id.editmobno), mobile);
		click(page.findViewById(R.id.buttsubmit));
		type(page.findViewById(R.id.editotpno), server.otpFor(mobile));
		type(page.findViewById(R.id.editloginid), loginId.toLowerCase());
		click(page.findViewById(R.id.buttsubmitOTP));
		return page;
	}

	/** Opens the activity that the given one started. */
	<T extends Activity> T startNext(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		T started = Robolectric.buildActivity(expected, next).setup().get();
		idle();
		return started;
	}

	/** Logs in and opens the Dashboard that LoginPage starts. */
	Dashboard logIn(String mobile, String loginId) {
		return startNext(enterOtp(mobile, loginId), Dashboard.class);
	}
}
