/*
 * Adds a progress photo to a project. onCreate reads the stored login, starts GPS updates and,
 * when online, fetches the project list in GetProjectList; the camera result is kept in photo, and
 * the upload button checks project, photo and caption before UploadProjectPhoto posts them. Both
 * tasks build their request body from loginObject and send it through postJson. They pass results
 * through activity fields written in doInBackground and read in onPostExecute. The location
 * listener keeps latitude and longitude current until onDestroy removes it.
 */
package in.nic.amrut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened from a Dashboard tile with its SectorID. Lists the sector's projects, takes a photo with
 * the camera, and uploads it with a caption and the last GPS fix; View Photos opens ResultPage for
 * the selected project.
 */
public class UploadPhoto extends Activity {

	/**
	 * Request code that onActivityResult matches to pick out the camera's reply.
	 */
	static final int CAMERA_REQUEST = 1888;
	/**
	 * Static, and set to the simple class name by each onCreate; postJson and both tasks log under
	 * it.
	 */
	static String TAG;
	final Context context = this;
	String url_projectlist, url_upload_photo;
	String sectorid;
	/**
	 * Only sharesimno starts with a value. The others are null until onCreate reads them, and a
	 * missing preference key gives an empty string.
	 */
	String shareloginid, shareotpno, sharemobno, shareimieno, sharesimno = "";
	SharedPreferences sharedPreferences;
	ConnectionDetector cd;
	LocationManager lm;
	/**
	 * Empty until the first fix, so an upload made before any fix sends empty coordinates.
	 */
	String latitude = "", longitude = "";
	Spinner spinproject;
	ImageView imagephoto;
	EditText editcaption;
	Button buttTakePhoto, buttUpload, buttViewPhotos;
	/**
	 * Camera thumbnail set by onActivityResult; null until a picture is taken, which the upload
	 * button checks before anything is sent.
	 */
	Bitmap photo;
	String caption;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask orders those two calls, so no
	 * locking is used.
	 */
	String result, uploadresult;
	String ErrorMessage;
	ArrayList<ProjectNameBeanFile> projectarr;
	ProjectNameBeanFile selectedproject;

	/**
	 * Each fix overwrites both coordinates with their decimal text. The other callbacks do
	 * nothing, so a disabled provider leaves the last values in place.
	 */
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			latitude = String.valueOf(location.getLatitude());
			longitude = String.valueOf(location.getLongitude());
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	@SuppressLint("MissingPermission")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo);
		TAG = getClass().getSimpleName();
		url_projectlist = getResources().getString(R.string.url_projectlist);
		url_upload_photo = getResources().getString(R.string.url_upload_photo);
		sectorid = getIntent().getStringExtra("SectorID");

		sharedPreferences = context.getSharedPreferences(Dashboard.sharepreferencename, Context.MODE_PRIVATE);
		// The key and IV must be the ones the login screen encrypted with, or decrypt returns
		// null. A null OTP is then dropped from loginObject's body, because JSONObject.put with a
		// null value removes the key.
		shareotpno = new Crypto().decrypt(sharedPreferences.getString("OTPNo", ""), "YOUR_16_BYTE_KEY",
				"YOUR_16_BYTE_IV_");
		sharemobno = sharedPreferences.getString("MobNo", "");
		shareloginid = sharedPreferences.getString("LoginID", "");
		shareimieno = sharedPreferences.getString("IMEINO", "");
		sharesimno = sharedPreferences.getString("SIMNO", "");

		spinproject = (Spinner) findViewById(R.id.spinProject);
		imagephoto = (ImageView) findViewById(R.id.imagePhoto);
		editcaption = (EditText) findViewById(R.id.editCaption);
		buttTakePhoto = (Button) findViewById(R.id.buttTakePhoto);
		buttUpload = (Button) findViewById(R.id.buttUpload);
		buttViewPhotos = (Button) findViewById(R.id.buttViewPhotos);

		// Dashboard checked that GPS is on; the last fix goes with each upload.
		lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Seeds the coordinates from the last known GPS fix, if there is one, so an upload right
		// after opening need not wait for a new fix.
		Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (last != null) {
			locationListener.onLocationChanged(last);
		}
		// Zero time and distance ask for every update; the listener stays registered until
		// onDestroy.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);

		cd = new ConnectionDetector(UploadPhoto.this);
		// The list is fetched once per onCreate. When offline the spinner has no adapter, so
		// getSelectedItem returns null and both Upload and View Photos stop at "Select Project".
		if (cd.isConnectingToInternet()) {
			new GetProjectList().execute();
		} else {
			Toast.makeText(UploadPhoto.this, "No Internet Connection", Toast.LENGTH_LONG).show();
		}

		buttTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
			}
		});

		buttUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order and only the first failure is shown; connectivity is
				// checked last, just before the task starts.
				caption = editcaption.getText().toString().trim();
				selectedproject = (ProjectNameBeanFile) spinproject.getSelectedItem();
				if (selectedproject == null) {
					Toast.makeText(UploadPhoto.this, "Select Project", Toast.LENGTH_SHORT).show();
				} else if (photo == null) {
					Toast.makeText(UploadPhoto.this, "Take Photo", Toast.LENGTH_SHORT).show();
				} else if (caption.equals("")) {
					Toast.makeText(UploadPhoto.this, "Enter Caption", Toast.LENGTH_SHORT).show();
				} else if (cd.isConnectingToInternet()) {
					// UploadProjectPhoto takes selectedproject and caption from these fields
					// rather than as parameters.
					new UploadProjectPhoto().execute();
				} else {
					Toast.makeText(UploadPhoto.this, "No Internet Connection", Toast.LENGTH_LONG).show();
				}
			}
		});

		buttViewPhotos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedproject = (ProjectNameBeanFile) spinproject.getSelectedItem();
				if (selectedproject == null) {
					Toast.makeText(UploadPhoto.this, "Select Project", Toast.LENGTH_SHORT).show();
					return;
				}
				// ResultPage receives the sector and the selected project's ID and codes as string
				// extras under these keys.
				Intent itn = new Intent(UploadPhoto.this, ResultPage.class);
				itn.putExtra("SectorID", sectorid);
				itn.putExtra("ProjectID", selectedproject.getProjectid());
				itn.putExtra("Statecode", selectedproject.getStatecode());
				itn.putExtra("ULBCode", selectedproject.getUlbcode());
				itn.putExtra("Districtcode", selectedproject.getDistrictcode());
				startActivity(itn);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without EXTRA_OUTPUT the camera returns a small thumbnail Bitmap in the "data" extra. A
		// cancelled capture leaves any earlier photo in place.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && data != null) {
			photo = (Bitmap) data.getExtras().get("data");
			imagephoto.setImageBitmap(photo);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops GPS updates so the listener, an inner object holding this activity, is not called
		// after the screen is gone.
		lm.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * Common request body: the stored login values plus the sector. Callers add their own keys to
	 * the returned object.
	 */
	JSONObject loginObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("mobileNumber", sharemobno);
		jsonObject.put("OTPNumber", shareotpno);
		jsonObject.put("loginID", shareloginid);
		jsonObject.put("IMIENo", shareimieno);
		jsonObject.put("SIMNo", sharesimno);
		jsonObject.put("Sector_Id", sectorid);
		return jsonObject;
	}

	/**
	 * Shown on the UI thread in onPreExecute and cancelled in onPostExecute; it cannot be
	 * dismissed, so the user waits for the task to finish.
	 */
	ProgressDialog showProgress() {
		ProgressDialog pd = new ProgressDialog(UploadPhoto.this);
		pd.setMessage("Please wait....");
		pd.show();
		pd.setCancelable(false);
		return pd;
	}

	/**
	 * Posts the JSON body as the other screens do and returns the reply, or null when no HTTP 200
	 * body was read.
	 */
	String postJson(String address, JSONObject jsonObject) {
		HttpURLConnection connections = null;
		OutputStreamWriter writer = null;
		BufferedReader reader = null;
		String reply = null;
		try {
			// An https address opens an HttpsURLConnection, an HttpURLConnection too.
			connections = (HttpURLConnection) new URL(address).openConnection();
			connections.setDoInput(true);
			connections.setDoOutput(true);
			connections.setUseCaches(false);
			connections.setRequestMethod("POST");
			connections.addRequestProperty("Accept", "application/json");
			connections.setRequestProperty("Content-Type", "application/json");
			// The body is written after connect. getInputStream is read before the status and
			// throws for a 4xx or 5xx reply, which lands in the catch and leaves reply null.
			connections.connect();
			writer = new OutputStreamWriter(connections.getOutputStream());
			writer.write(jsonObject.toString());
			writer.flush();
			InputStream inputstream = connections.getInputStream();
			int rc = connections.getResponseCode();
			Log.d(TAG, "Response code: " + rc);
			// Only 200 is read; any other success code, such as 201, also returns null.
			if (rc == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(inputstream));
				StringBuffer buff = new StringBuffer();
				String line;
				// readLine drops line breaks, so a reply of several lines comes back joined into
				// one.
				while ((line = reader.readLine()) != null) {
					buff.append(line);
				}
				reply = buff.toString();
			}
		} catch (Exception e) {
			Log.d(TAG, "Exception");
		} finally {
			// Both closes share one try, so an exception from the writer's close skips closing the
			// reader.
			try {
				if (writer != null) {
					writer.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				Log.d(TAG, "IOException");
			}
		}
		return reply;
	}

	/**
	 * Loads the sector's projects of the user's ULB into the spinner.
	 */
	class GetProjectList extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			pd = showProgress();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A new list each run, so a failed fetch leaves it empty instead of keeping earlier
			// projects.
			projectarr = new ArrayList<ProjectNameBeanFile>();
			try {
				// A null reply makes the JSONArray constructor throw; the catch absorbs it, and
				// onPostExecute then sees result as null.
				result = postJson(url_projectlist, loginObject());
				// A reply that is not a JSON array, such as the text null, throws here and leaves
				// the list empty. A bad item stops the loop and keeps the projects read before it.
				JSONArray jsonarray = new JSONArray(result);
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject jsonobject = jsonarray.getJSONObject(i);
					ProjectNameBeanFile project = new ProjectNameBeanFile();
					project.setProjectid(jsonobject.getString("ProjectID"));
					project.setProjectname(jsonobject.getString("ProjectName"));
					project.setStatecode(jsonobject.getString("StateCode"));
					project.setDistrictcode(jsonobject.getString("DistrictCode"));
					project.setUlbcode(jsonobject.getString("ULBCode"));
					projectarr.add(project);
				}
			} catch (Exception e) {
				Log.d(TAG, "Exception");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			pd.cancel();
			try {
				// A null result throws NullPointerException and ends in "Server Not Responding!".
				// A reply beginning with null means no projects. Any other reply sets the adapter
				// with whatever projectarr holds, even if parsing failed and it is empty.
				if (result.startsWith("null", 0)) {
					Toast.makeText(UploadPhoto.this, "No Project Found!", Toast.LENGTH_LONG).show();
				} else {
					// The adapter is given projectarr itself and the spin_projectname row layout.
					spinproject.setAdapter(new ProjectNameAdapterClass(context, R.layout.spin_projectname, projectarr));
				}
			} catch (Exception e) {
				Toast.makeText(UploadPhoto.this, "Server Not Responding!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Uploads the photo as Base64 JPEG with its caption and location, and shows the reply.
	 */
	class UploadProjectPhoto extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;
		String photobase64;

		@Override
		protected void onPreExecute() {
			pd = showProgress();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Runs on the UI thread before the background step, while the click's null check on
			// photo still holds; quality is 90 of 100. Base64.DEFAULT breaks lines every 76
			// characters, and those newlines are carried inside the JSON string.
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
			photobase64 = Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				JSONObject jsonObject = loginObject();
				// The codes come from the project row that was selected when Upload was clicked.
				jsonObject.put("StateCode", selectedproject.getStatecode());
				jsonObject.put("DistrictCode", selectedproject.getDistrictcode());
				jsonObject.put("ULBCode", selectedproject.getUlbcode());
				jsonObject.put("ProjectID", selectedproject.getProjectid());
				jsonObject.put("ProjectPhoto", photobase64);
				jsonObject.put("ProjectPhotoCaption", caption);
				jsonObject.put("Latitude", latitude);
				jsonObject.put("Longitude", longitude);
				uploadresult = postJson(url_upload_photo, jsonObject);
				// The reply must be a JSON object with an ErrorMessage string. Its text is shown
				// to the user as the outcome, whether the upload succeeded or failed.
				ErrorMessage = new JSONObject(uploadresult).getString("ErrorMessage");
			} catch (Exception e) {
				Log.d(TAG, "Exception");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			super.onPostExecute(v);
			pd.cancel();
			try {
				// As in GetProjectList, a null reply gives "Server Not Responding!" and a reply
				// beginning with null gives the no-user toast. Any other reply shows ErrorMessage
				// in a dialog that only OK closes.
				if (uploadresult.startsWith("null", 0)) {
					Toast.makeText(UploadPhoto.this, "No User Information!", Toast.LENGTH_LONG).show();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(ErrorMessage);
					builder.setCancelable(false);
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					builder.create().show();
				}
			} catch (Exception e) {
				Toast.makeText(UploadPhoto.this, "Server Not Responding!", Toast.LENGTH_LONG).show();
			}
		}
	}
}
