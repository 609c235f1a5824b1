/*
 * Exercises Dashboard against StandInServer through StandInTest's helpers. It covers which sector
 * tiles and create-login button each seeded user sees, the GPS check before a tile opens
 * UploadPhoto, creating, listing and disabling a sector login (also over HTTPS), a stale session,
 * a taken number and logout. Tiles are read as one string of their 1-based positions, so a set of
 * visible tiles compares as one value.
 */
package in.nic.amrut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends StandInTest {
	/**
	 * Order matters: position i+1 here is the digit shownTiles reports, and the third tile starts
	 * UploadPhoto with SectorID "3".
	 */
	static final int[] TILES = {R.id.linearAmrutWaterSupply, R.id.linearAmrutSewerageSeptageManagement,
			R.id.linearAmrutStormWaterDrainage, R.id.linearAmrutNonMotorisedUrbanTransport,
			R.id.linearAmrutParkAndGreenSpaces};

	static String shownTiles(Dashboard dashboard) {
		String shown = "";
		for (int i = 0; i < TILES.length; i++) {
			// Appends the 1-based index of each visible tile: tiles 1, 2 and 3 visible give "123",
			// and none visible gives "".
			shown += dashboard.findViewById(TILES[i]).getVisibility() == View.VISIBLE ? (i + 1) : "";
		}
		return shown;
	}

	@Test
	public void showsUserAndOwnSectorsOnly() {
		Dashboard dashboard = logIn(SECTOR_USER, SECTOR_USER_ID);
		assertEquals("Asha Verma", ((TextView) dashboard.findViewById(R.id.textname)).getText().toString());
		assertEquals("Executive Engineer", ((TextView) dashboard.findViewById(R.id.textdesign)).getText().toString());
		assertEquals("123", shownTiles(dashboard));
		// The create-login button shows for SECTOR_USER and is gone for PLAIN_USER.
		assertEquals(View.VISIBLE, dashboard.findViewById(R.id.fablayout).getVisibility());

		Dashboard plain = logIn(PLAIN_USER, PLAIN_USER_ID);
		assertEquals("45", shownTiles(plain));
		assertEquals(View.GONE, plain.findViewById(R.id.fablayout).getVisibility());
	}

	@Test
	public void tileStartsUploadWithItsSectorWhenGpsIsOn() {
		Dashboard dashboard = logIn(SECTOR_USER, SECTOR_USER_ID);
		LocationManager lm = (LocationManager) dashboard.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(dashboard.findViewById(R.id.linearAmrutStormWaterDrainage));
		// With GPS off no activity starts and an alert asks to enable it; the second click, with
		// GPS on, starts UploadPhoto.
		assertNull(shadowOf(dashboard).getNextStartedActivity());
		assertEquals("GPS is disabled in your device. Please enable it to proceed!",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(dashboard.findViewById(R.id.linearAmrutStormWaterDrainage));
		Intent upload = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(UploadPhoto.class.getName(), upload.getComponent().getClassName());
		assertEquals("3", upload.getStringExtra("SectorID"));
	}

	@Test
	public void createListAndDisableSectorLogin() {
		Dashboard dashboard = logIn(SECTOR_USER, SECTOR_USER_ID);
		click(dashboard.findViewById(R.id.sector_login_listbutton));
		// A sector user has no sector logins at first.
		assertEquals("No sector login found!", okLatestAlert());

		click(dashboard.findViewById(R.id.fab));
		// The sector choices follow the creator's own tiles: sector 3 is offered, sector 4 is
		// gone.
		assertEquals(View.VISIBLE, dashboard.layoutDialog.findViewById(R.id.sector3).getVisibility());
		assertEquals(View.GONE, dashboard.layoutDialog.findViewById(R.id.sector4).getVisibility());
		type(dashboard.layoutDialog.findViewById(R.id.editname), "Meena Rao");
		type(dashboard.layoutDialog.findViewById(R.id.editDesg), "Junior Engineer");
		type(dashboard.layoutDialog.findViewById(R.id.editmobno), "9988776655");
		type(dashboard.layoutDialog.findViewById(R.id.editmailid), "meena@example");
		dashboard.layoutDialog.findViewById(R.id.sector3).performClick();
		dashboard.layoutDialog.findViewById(R.id.buttsubmit).performClick();
		// An address with no dotted part after the @ is refused before any request is made; adding
		// .in lets it through.
		assertEquals("Enter Email ID.", ShadowToast.getTextOfLatestToast());
		type(dashboard.layoutDialog.findViewById(R.id.editmailid), "meena@example.in");
		dashboard.layoutDialog.findViewById(R.id.buttsubmit).performClick();
		idle();
		// The message ends with the new login ID after a final space, and the form dialog closes
		// on success.
		String created = okLatestAlert();
		assertTrue(created, created.startsWith("Sector login created. Login ID: "));
		assertFalse(dashboard.layoutDialog.isShowing());

		click(dashboard.findViewById(R.id.sector_login_listbutton));
		ListView list = (ListView) dashboard.layoutDialog.findViewById(R.id.sector_login_list);
		// The list now has one row, showing the sector by name and the new mobile number.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Storm Water Drainage", ((TextView) row.findViewById(R.id.sector)).getText().toString());
		assertEquals("9988776655", ((TextView) row.findViewById(R.id.mobno)).getText().toString());

		// The new login sees only its own sector.
		String newLoginId = created.substring(created.lastIndexOf(' ') + 1);
		assertEquals("3", shownTiles(logIn("9988776655", newLoginId)));

		row.findViewById(R.id.btn_disable).performClick();
		idle();
		assertEquals("Login " + newLoginId + " is disabled.", okLatestAlert());
		// Two alerts come in order: the disable confirmation, then the empty-list message.
		assertEquals("No sector login found!", okLatestAlert());
		LoginPage page = startLoginPage();
		type(page.findViewById(R.id.editmobno), "9988776655");
		click(page.findViewById(R.id.buttsubmit));
		// The disabled number is refused at the first step of login.
		assertEquals("This login is disabled!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sectorLoginsOverHttps() throws Exception {
		// Repeats the whole flow with the screens' URLs pointed at the HTTPS relay.
		useHttps();
		createListAndDisableSectorLogin();
	}

	@Test
	public void createLoginAfterLoggingInElsewhereSaysNoUserInformation() {
		Dashboard dashboard = logIn(SECTOR_USER, SECTOR_USER_ID);
		// A new login on another phone replaces the OTP that this dashboard sends.
		enterOtp(SECTOR_USER, SECTOR_USER_ID);
		click(dashboard.findViewById(R.id.fab));
		// The dashboard's earlier login is no longer accepted: creating a login reports no user,
		// and all tiles end up hidden.
		assertEquals("No User Information!", ShadowToast.getTextOfLatestToast());
		assertEquals("", shownTiles(dashboard));
	}

	@Test
	public void takenMobileNumberIsRefused() {
		Dashboard dashboard = logIn(SECTOR_USER, SECTOR_USER_ID);
		click(dashboard.findViewById(R.id.fab));
		type(dashboard.layoutDialog.findViewById(R.id.editname), "Ravi");
		type(dashboard.layoutDialog.findViewById(R.id.editDesg), "Engineer");
		type(dashboard.layoutDialog.findViewById(R.id.editmobno), PLAIN_USER);
		type(dashboard.layoutDialog.findViewById(R.id.editmailid), "ravi@example.in");
		dashboard.layoutDialog.findViewById(R.id.buttsubmit).performClick();
		// Without a sector the form stops before sending anything.
		assertEquals("Select Sector", ShadowToast.getTextOfLatestToast());
		dashboard.layoutDialog.findViewById(R.id.sector1).performClick();
		dashboard.layoutDialog.findViewById(R.id.buttsubmit).performClick();
		idle();
		assertEquals("Mobile number " + PLAIN_USER + " is already registered!", okLatestAlert());
		// The server refuses a number that is already taken, and the form stays open so it can be
		// corrected.
		assertTrue(dashboard.layoutDialog.isShowing());
	}

	@Test
	public void logoutClearsStoredLogin() {
		Dashboard dashboard = logIn(SECTOR_USER, SECTOR_USER_ID);
		dashboard.onBackPressed();
		assertEquals("Do you want logout!", okLatestAlert());
		assertTrue(dashboard.isFinishing());
		// Confirming logout finishes Dashboard and removes LoginID, so the next LoginPage stays
		// open instead of moving on to Dashboard.
		assertFalse(app.getSharedPreferences("com.amrutapp.userlogin", Context.MODE_PRIVATE).contains("LoginID"));
		assertFalse(startLoginPage().isFinishing());
	}
}
