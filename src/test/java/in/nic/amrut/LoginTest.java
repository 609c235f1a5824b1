/*
 * Drives LoginPage's two-step login against StandInServer. In the number step the server issues an
 * OTP and the OTP and login ID fields appear; in the OTP step both are checked and the login is
 * stored. Also covers refusals at each step, a stored login skipping the form on the next start,
 * the HTTPS variant, and the exit prompt on back.
 */
package in.nic.amrut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends StandInTest {

	@Test
	public void registeredNumberGetsOtpAndLoginFields() {
		LoginPage page = startLoginPage();
		type(page.findViewById(R.id.editmobno), SECTOR_USER);
		click(page.findViewById(R.id.buttsubmit));
		// The server issued an OTP for this number, and the form moved to its second step with the
		// number locked.
		assertNotNull(server.otpFor(SECTOR_USER));
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearOtp).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLoginID).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.buttsubmitOTP).getVisibility());
		assertFalse(page.findViewById(R.id.editmobno).isEnabled());
	}

	@Test
	public void badOrUnknownNumberGetsNoOtp() {
		LoginPage page = startLoginPage();
		type(page.findViewById(R.id.editmobno), "98765");
		click(page.findViewById(R.id.buttsubmit));
		// A five-digit number fails a local check shown as the field's error. A well-formed but
		// unknown number reaches the server and is refused with a toast, and the OTP row stays
		// hidden.
		assertEquals("Not Valid Number", ((EditText) page.findViewById(R.id.editmobno)).getError().toString());
		type(page.findViewById(R.id.editmobno), "9000000000");
		click(page.findViewById(R.id.buttsubmit));
		assertEquals("Mobile number is not registered!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, page.findViewById(R.id.linearOtp).getVisibility());
	}

	@Test
	public void loginStoresEncryptedOtpAndOpensDashboard() throws Exception {
		LoginPage page = enterOtp(SECTOR_USER, SECTOR_USER_ID);
		String otp = server.otpFor(SECTOR_USER);
		assertEquals("Login Succesful!", ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = app.getSharedPreferences("com.amrutapp.userlogin", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("loginaccess", false));
		assertEquals(SECTOR_USER_ID, prefs.getString("LoginID", ""));
		// Only cipher text is stored, and the same key and IV that UploadPhoto uses turn it back
		// into the issued OTP.
		assertNotEquals(otp, prefs.getString("OTPNo", ""));
		assertEquals(otp, new Crypto().decrypt(prefs.getString("OTPNo", ""), "YOUR_16_BYTE_KEY", "YOUR_16_BYTE_IV_"));
		// Opens the Dashboard the login started, completing the flow before the restart below.
		startNext(page, Dashboard.class);
		// The stored login goes straight to Dashboard on the next start.
		LoginPage again = startLoginPage();
		// With loginaccess stored, LoginPage starts Dashboard and finishes at once.
		assertTrue(again.isFinishing());
		assertEquals(Dashboard.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginOverHttps() throws Exception {
		// The same login, with LoginPage's URLs pointed at the HTTPS relay.
		useHttps();
		loginStoresEncryptedOtpAndOpensDashboard();
	}

	@Test
	public void missingOrWrongOtpIsRefused() {
		LoginPage page = startLoginPage();
		type(page.findViewById(R.id.editmobno), SECTOR_USER);
		click(page.findViewById(R.id.buttsubmit));
		click(page.findViewById(R.id.buttsubmitOTP));
		assertEquals("Please Enter OTP No.!", ((EditText) page.findViewById(R.id.editotpno)).getError().toString());
		// Chooses an OTP that cannot equal the issued one.
		String wrong = server.otpFor(SECTOR_USER).equals("000000") ? "111111" : "000000";
		type(page.findViewById(R.id.editotpno), wrong);
		click(page.findViewById(R.id.buttsubmitOTP));
		// Checks run in order: empty OTP, empty login ID, then the server's OTP check, then the
		// login ID. Each failure gives one message.
		assertEquals("Please Enter Login ID!", ((EditText) page.findViewById(R.id.editloginid)).getError().toString());
		type(page.findViewById(R.id.editloginid), SECTOR_USER_ID);
		click(page.findViewById(R.id.buttsubmitOTP));
		assertEquals("Invalid OTP!", ShadowToast.getTextOfLatestToast());
		type(page.findViewById(R.id.editotpno), server.otpFor(SECTOR_USER));
		type(page.findViewById(R.id.editloginid), PLAIN_USER_ID);
		click(page.findViewById(R.id.buttsubmitOTP));
		assertEquals("Invalid Login ID!", ShadowToast.getTextOfLatestToast());
		// No failed attempt starts another screen.
		assertNull(shadowOf(page).getNextStartedActivity());
		// Reset clears the OTP and login ID once the number was accepted.
		click(page.findViewById(R.id.buttreset));
		assertEquals("", ((EditText) page.findViewById(R.id.editotpno)).getText().toString());
		assertEquals("", ((EditText) page.findViewById(R.id.editloginid)).getText().toString());
		assertEquals(SECTOR_USER, ((EditText) page.findViewById(R.id.editmobno)).getText().toString());
	}

	@Test
	public void backAsksBeforeClosingApp() {
		LoginPage page = startLoginPage();
		page.onBackPressed();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want close App!", shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(page.isFinishing());
		page.onBackPressed();
		assertEquals("Do you want close App!", okLatestAlert());
		// Cancelling the prompt keeps the screen open; confirming it finishes LoginPage.
		assertTrue(page.isFinishing());
	}
}
