/*
 * Robolectric checks that need no server: the login screen's first layout, its phone-state
 * permission handshake, and the OTP cipher round trip. The permission test sends the grant through
 * onRequestPermissionsResult and runs the main looper before checking that the submit button
 * became active.
 */
package in.nic.amrut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void loginPageOpensWithItsFields() {
		// The installer grants READ_PHONE_STATE at target 22.
		shadowOf((Application) RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// setup() runs the whole create, start and resume sequence. Only the number field and its
		// submit are shown; the OTP row is hidden but keeps its space, and its submit takes none.
		LoginPage page = Robolectric.buildActivity(LoginPage.class).setup().get();
		assertEquals(View.VISIBLE, page.findViewById(R.id.editmobno).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.buttsubmit).getVisibility());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.linearOtp).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.buttsubmitOTP).getVisibility());
	}

	@Test
	public void loginPageAsksForPhoneStateAndOpensOnceGranted() {
		ShadowApplication installer = shadowOf((Application) RuntimeEnvironment.getApplication());
		installer.denyPermissions(Manifest.permission.READ_PHONE_STATE);
		ActivityController<LoginPage> controller = Robolectric.buildActivity(LoginPage.class).setup();
		PermissionsRequest asked = shadowOf(controller.get()).getLastRequestedPermission();
		assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, asked.requestedPermissions);
		// Without the permission the submit button gets no listener, so no number can be sent.
		assertFalse(controller.get().findViewById(R.id.buttsubmit).hasOnClickListeners());

		installer.grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// The shadow grant comes first, so the app's permission state matches the
		// PERMISSION_GRANTED result passed in.
		controller.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED});
		// Work that the result handler posts runs only once the main looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().findViewById(R.id.buttsubmit).hasOnClickListeners());
	}

	@Test
	public void storedOtpDecryptsOnlyWithLoginPagesKey() throws Exception {
		Crypto crypto = new Crypto();
		String stored = crypto.encrypt("123456", "YOUR_16_BYTE_KEY", "YOUR_16_BYTE_IV_");
		// The stored form differs from the plain OTP.
		assertNotEquals("123456", stored);
		assertEquals("123456", crypto.decrypt(stored, "YOUR_16_BYTE_KEY", "YOUR_16_BYTE_IV_"));
		// Another 16-byte key gives either null or garbled text, and both pass assertNotEquals.
		assertNotEquals("123456", crypto.decrypt(stored, "ANOTHER_16B_KEY_", "YOUR_16_BYTE_IV_"));
	}
}
