/*
 * Shows the photos uploaded for one project. onCreate reads session values from shared preferences
 * and project keys from the launching intent, then starts UserGetProjectIDDetail when a connection
 * is detected. That task's background step calls UserGetProjectIDDetailsOutput, which posts the
 * values as JSON, keeps the reply in result and parses it into photoarr. Back on the UI thread,
 * onPostExecute checks result and projectphotono, then either hides the list with a toast or binds
 * photoarr to it. Tapping a row decodes its Base64 image into a dialog.
 */
package in.nic.amrut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultPage extends Activity {
	
	/**
	 * Empty until onCreate sets it to the simple class name; being static, every instance shares
	 * it.
	 */
	static String TAG="";
	ConnectionDetector cd;
	ListView photolist;
	String fieldtitle1,projectname1,districtcode1,statecode1,
	ulbcode1,projectid1;
	
	String url_get_projectid_details;
	Intent itn = new Intent();
	final Context context = this;
	String result,sectorid;
	
	String projectphoto,projectphotocaption,projectphotono,projectphotodate
	,statuscode,statusdesc;
	String statename1,districtname1,ulbname1,itemselect;
	/**
	 * Session values that are read in onCreate and sent in each request body; only sharesimno has
	 * an initializer, so the others start null.
	 */
	String shareloginid,shareotpno,sharemobno,shareimieno,sharesimno = "";
	SharedPreferences sharedPreferences;
	Boolean buttInternetcheck = false;
	Boolean isInternetPresent = false;
	
	Bitmap uploadbitmap;
	
	/**
	 * Filled on the background thread and handed to the adapter only in onPostExecute, after
	 * filling has finished.
	 */
	ArrayList<PhotoListBeanFile> photoarr;
	PhotoListBeanFile plb; 
	PhotoListAdapterClass pla;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result_page);
		TAG = this.getClass().getSimpleName();
		url_get_projectid_details = getResources().getString(R.string.url_get_projectid_details);
		
		photoarr = new ArrayList<PhotoListBeanFile>();
		photolist = (ListView) findViewById(R.id.listPhotoView);
		
		sharedPreferences = context.getSharedPreferences(
				"com.amrutapp.userlogin",Context.MODE_PRIVATE);

		// The OTP is stored encrypted and is decrypted with Crypto before it is sent.
		String shareotp = sharedPreferences.getString("OTPNo", "");
		shareotpno = new Crypto().decrypt(shareotp, "YOUR_16_BYTE_KEY",
				"YOUR_16_BYTE_IV_");

		sharemobno = sharedPreferences.getString("MobNo", "");
		shareloginid = sharedPreferences.getString("LoginID", "");
		shareimieno = sharedPreferences.getString("IMEINO", "");
		sharesimno = sharedPreferences.getString("SIMNO", "");
		
		Log.d(TAG,shareloginid);
		Log.d(TAG,shareimieno);
		Log.d(TAG,sharesimno);
		
		// The project keys come from the launching intent, which a re-created activity still holds.
		Bundle extras = getIntent().getExtras();
		// With no extras every key stays null, and org.json's put drops null values, so these
		// fields are left out of the request body.
		if (extras == null) {
			sectorid = null;
			projectid1 = null;
			statecode1 = null;
			ulbcode1 = null;
			districtcode1 = null;
		} else {
			sectorid = extras.getString("SectorID");
			projectid1 = extras.getString("ProjectID");
			statecode1 = extras.getString("Statecode");
			ulbcode1 = extras.getString("ULBCode");
			districtcode1 = extras.getString("Districtcode");
		}
		
		cd = new ConnectionDetector(ResultPage.this);
		isInternetPresent = cd.isConnectingToInternet();
		// Without a detected connection nothing is fetched; the list stays empty and only the
		// toast appears.
		if (isInternetPresent) {
			new UserGetProjectIDDetail().execute();
		} 
		else {
			Toast.makeText(ResultPage.this, "No Internet Connection", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Runs the request off the UI thread, then builds the list on the UI thread from the fields
	 * the request filled in.
	 */
	class UserGetProjectIDDetail extends AsyncTask<Void, Void, Void> {

		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(ResultPage.this);
			pd.setMessage("Please wait....");
			pd.show();
			// Back presses can't close the dialog; only the cancel in onPostExecute removes it.
			pd.setCancelable(false);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			UserGetProjectIDDetailsOutput();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.cancel();

			try {
				
				// A null result (the request failed) throws here and lands in the catch, which
				// shows "Server Not Responding!". A reply starting with "null" gets the empty-list
				// message instead.
				if (ResultPage.this.result.startsWith("null", 0)) {
					

					photolist.setVisibility(View.GONE);
					Toast.makeText(ResultPage.this, "No list of uploaded photo!", Toast.LENGTH_LONG).show();
				}
				else {
					
					// projectphotono holds the last parsed element's number. If no element was
					// parsed it is still null, so this call throws and the catch handles it.
					if(projectphotono.equalsIgnoreCase("")) {
						
						photolist.setVisibility(View.GONE);
						Toast.makeText(ResultPage.this, "No list of uploaded photo!", Toast.LENGTH_LONG).show();
					}
					else {
						pla = new PhotoListAdapterClass(ResultPage.this, photoarr);
						photolist.setAdapter(pla);
						photolist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@SuppressLint("InflateParams") @Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// plb is shared with the parsing loop and is reused here for the
								// tapped row.
								plb = pla.getItem(position);
								itemselect = plb.getImage();
								
								final Dialog dialog = new Dialog(ResultPage.this);
								dialog.setTitle("Click Photo!");
								dialog.setCancelable(false);
								dialog.setContentView(R.layout.dialog_image);

								ImageView imageview = (ImageView) dialog.findViewById(R.id.imageDialog);
								
								try {
									byte[] b = Base64.decode(itemselect,
											Base64.DEFAULT);
									uploadbitmap = BitmapFactory
											.decodeByteArray(b, 0, b.length);
									
									// The bitmap is always stretched to 500 by 500 without
									// filtering, so the aspect ratio is not kept.
									imageview.setImageBitmap(Bitmap.createScaledBitmap(uploadbitmap, 500, 500, false));
									
								} catch (OutOfMemoryError ex) {
									Log.d(TAG,"OutOfMemoryError");
									
								}

								Button buttondialog = (Button) dialog.findViewById(R.id.buttDialog);

								buttondialog.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								dialog.show();
							}
						});
					}
				}
			} catch (Exception e) {
				photolist.setVisibility(View.GONE);
				Toast.makeText(ResultPage.this, "Server Not Responding!", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	/**
	 * Runs on the background thread and reports failure only through the log: result keeps its old
	 * value, and photoarr gets no new rows.
	 */
	@SuppressLint("DefaultLocale") 
	public void UserGetProjectIDDetailsOutput() {
		
		BufferedReader br = null;
		HttpURLConnection myConnection = null;
		OutputStreamWriter outStream = null;

		try {
			URL url = new URL(url_get_projectid_details);
			JSONObject jsonObject;
			// An https URL has its connection cast to HttpsURLConnection; any other protocol uses
			// the plain type.
			if (url.getProtocol().toLowerCase().equals("https")) {
				myConnection = (HttpsURLConnection) url.openConnection();
			} else {
				myConnection = (HttpURLConnection) url.openConnection();
			}
			myConnection.setDoInput(true);
			myConnection.setDoOutput(true);
			myConnection.setUseCaches(false);
			
			myConnection.setRequestMethod("POST");
			myConnection.addRequestProperty("Accept","application/json"); 
			myConnection.setRequestProperty("Content-Type", "application/json");
			myConnection.setRequestProperty("Host", "android.schoolportal.gr");
			myConnection.connect();

			jsonObject = new JSONObject();
			jsonObject.put("mobileNumber", sharemobno);
			jsonObject.put("OTPNumber", shareotpno);
			jsonObject.put("loginID", shareloginid);
			jsonObject.put("IMIENo", shareimieno);
			jsonObject.put("SIMNo", sharesimno);
			jsonObject.put("StateCode", statecode1);
			jsonObject.put("DistrictCode", districtcode1);
			jsonObject.put("ULBCode", ulbcode1);
			jsonObject.put("Sector_Id",sectorid);
			jsonObject.put("ProjectID",projectid1);
			

			outStream = new OutputStreamWriter(myConnection.getOutputStream());
			outStream.write(jsonObject.toString());
			outStream.flush();
			// For error statuses, getInputStream throws IOException before the code is read, so
			// control jumps to the catch.
			InputStream inputStream = myConnection.getInputStream();
			int responseCode = myConnection.getResponseCode();
			Log.d(TAG,"Response code: "+responseCode);
			// Only a 200 status reads the body. Other success codes such as 201 leave result
			// unchanged.
			if (responseCode == HttpsURLConnection.HTTP_OK)
			{
				br = new BufferedReader(new InputStreamReader(inputStream));
				StringBuffer sb = new StringBuffer();
				String data= null;

				// readLine strips line breaks, so a multi-line body is joined without newlines.
				while((data = br.readLine()) != null)
				{
					sb.append(data);
					Log.d("String Buffer Length:-", String.valueOf(sb.length()));
					if (sb.length() > Integer.MAX_VALUE) {
						throw new Exception("received data is too long");
					}
				}
				result = sb.toString();
				Log.d(TAG,result);
			}
		}
		catch (Exception e) {
			Log.d(TAG,"Exception");
		}
		
		finally {
			// Both streams are closed even after an exception; a failing close is only logged.
			try {
				if (outStream != null) {
					outStream.close();
				}
				
				if (br != null) {
					br.close();
				}
			} catch (IOException ioe) {
				Log.d(TAG,"IOException");
			}
		}
		try {
			// Parsing runs even when the request failed. A missing or non-array result throws, is
			// only logged, and leaves photoarr empty.
			JSONArray jArray = new JSONArray(result);
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject userdetail = jArray.getJSONObject(i);
				
				// A missing key makes getString throw and ends the loop, but the elements already
				// added stay in photoarr.
				projectphotodate = userdetail.getString("ProjectPhotoEntryDate");
				projectphoto = userdetail.getString("ProjectPhoto");
				projectphotocaption = userdetail.getString("ProjectPhotoCaption");
				projectphotono = userdetail.getString("ProjectPhotoNo");

				// The setters store the same values the constructor already received.
				plb = new PhotoListBeanFile(projectphoto,projectphotodate,projectphotocaption,projectphotono);
				plb.setImage(projectphoto);
				plb.setDate(projectphotodate);
				plb.setCaption(projectphotocaption);
				plb.setPhotono(projectphotono);
				
				photoarr.add(plb);
			}

		} catch (JSONException e) {
			Log.d(TAG,"JSONException");
		} catch (Exception e) {
			Log.d(TAG,"Exception");
		}
	}

	/**
	 * Only delegates to the default behaviour.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * Adds nothing to the default pause handling.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}
}
