/*
 * Drives the photo-upload flow through Robolectric. openWaterSupply logs in as the sector user and
 * opens UploadPhoto with GPS on and a fixed location fed in. takePhoto answers the camera intent
 * with a solid-colour bitmap. The tests then upload, list and enlarge photos on ResultPage, run
 * that same body again over HTTPS, and check a project that has no photos.
 */
package in.nic.amrut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class UploadTest extends StandInTest {

	/**
	 * Permission is granted before logging in, and the GPS provider is enabled before the page
	 * opens. The fix at latitude 26.85, longitude 80.95 is simulated only once UploadPhoto has
	 * started, and idle() lets queued work run before the page is returned.
	 */
	UploadPhoto openWaterSupply() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Dashboard dashboard = logIn(SECTOR_USER, SECTOR_USER_ID);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(dashboard.findViewById(R.id.linearAmrutWaterSupply));
		UploadPhoto upload = startNext(dashboard, UploadPhoto.class).get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(26.85);
		fix.setLongitude(80.95);
		shadowOf(lm).simulateLocation(fix);
		idle();
		return upload;
	}

	/**
	 * Instead of a real camera, the test answers the intent the page started for a result, after
	 * first checking that it is an image capture request.
	 */
	static void takePhoto(UploadPhoto upload, int color) {
		click(upload.findViewById(R.id.buttTakePhoto));
		Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 40 by 30 bitmap filled with one colour, so the two uploads in a test differ (red, then
		// blue); it travels in the "data" extra, where an image capture without an output URI
		// returns its thumbnail.
		Bitmap thumbnail = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		thumbnail.eraseColor(color);
		shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void uploadTwoPhotosAndViewThem() {
		UploadPhoto upload = openWaterSupply();
		Spinner projects = (Spinner) upload.findViewById(R.id.spinProject);
		assertEquals(2, projects.getAdapter().getCount());
		assertEquals("Gomti Nagar water mains", projects.getSelectedItem().toString());

		takePhoto(upload, Color.RED);
		click(upload.findViewById(R.id.buttUpload));
		// Uploading before any caption is typed is refused with a toast, and nothing is counted as
		// uploaded.
		assertEquals("Enter Caption", ShadowToast.getTextOfLatestToast());
		type(upload.findViewById(R.id.editCaption), "Trench dug");
		click(upload.findViewById(R.id.buttUpload));
		// The expected numbers 1 and 2 assume the chosen project has no photos when this test
		// begins.
		assertEquals("Photo 1 uploaded.", okLatestAlert());
		takePhoto(upload, Color.BLUE);
		type(upload.findViewById(R.id.editCaption), "Pipes laid");
		click(upload.findViewById(R.id.buttUpload));
		assertEquals("Photo 2 uploaded.", okLatestAlert());

		click(upload.findViewById(R.id.buttViewPhotos));
		ActivityController<ResultPage> shown = startNext(upload, ResultPage.class);
		ListView list = (ListView) shown.get().findViewById(R.id.listPhotoView);
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		// Index 1 is the second photo uploaded, so its number is "2" and its caption is the one
		// typed second.
		assertEquals("2", text(second, R.id.textPhotoNoList));
		assertEquals("Pipes laid", text(second, R.id.textCaptionList));
		// The expected date is today's, in the same dd/MM/yyyy form the row shows.
		assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()),
				text(second, R.id.textDateList));

		// Clicking the row at position 1 opens the enlarged dialog, which its own button then
		// closes.
		list.performItemClick(second, 1, 1);
		Dialog enlarged = ShadowDialog.getLatestDialog();
		assertTrue(enlarged.isShowing());
		enlarged.findViewById(R.id.buttDialog).performClick();
		assertFalse(enlarged.isShowing());

		// Turning the phone re-creates the page, which lists the same project's photos again.
		shown.recreate();
		idle();
		assertEquals(2, ((ListView) shown.get().findViewById(R.id.listPhotoView)).getAdapter().getCount());
	}

	@Test
	public void uploadAndViewOverHttps() throws Exception {
		// Runs the whole first test after switching to HTTPS, so both transports must meet the
		// same expectations.
		useHttps();
		uploadTwoPhotosAndViewThem();
	}

	@Test
	public void projectWithoutPhotosSaysSo() {
		UploadPhoto upload = openWaterSupply();
		((Spinner) upload.findViewById(R.id.spinProject)).setSelection(1);
		click(upload.findViewById(R.id.buttViewPhotos));
		ResultPage result = startNext(upload, ResultPage.class).get();
		// Selecting index 1 chose project 102, and with nothing uploaded to it the page shows a
		// toast and hides the list.
		assertEquals("102", result.projectid1);
		assertEquals("No list of uploaded photo!", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, result.findViewById(R.id.listPhotoView).getVisibility());
	}
}
