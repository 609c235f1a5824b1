/*
 * Drives a two-step phone login: the user enters a ten-digit mobile number, then an OTP and a
 * login ID, and each step is posted as JSON to a URL read from string resources. Each step runs on
 * an AsyncTask whose background half fills shared String fields from the server reply. Its
 * UI-thread half then reads those fields to decide what to show next. A successful OTP step stores
 * the login details and a loginaccess flag in private SharedPreferences, and onCreate checks that
 * flag to skip straight to Dashboard on later launches. Device ID and SIM serial are read first,
 * which needs READ_PHONE_STATE.
 */
package in.nic.amrut;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPage extends Activity {
	Button submitbtn, submitOTP, reset;
	EditText mobileno, otpno, loginid;
	/**
	 * The OTP-step results are written by getOTPNumberDataOutput on a worker thread and read by
	 * SendOTPNumber.onPostExecute, and phoneno is reused by the OTP request, so the mobile step
	 * must have run first.
	 */
	String errmsgotp, respmsgotp, phoneno, otpno1, loginid1;
	/**
	 * respmsg starts as "" so that the reset button and the mobile step's result check can call
	 * equalsIgnoreCase on it before any server reply has arrived.
	 */
	String result, result2, simno = "", errmessage, respmsg = "", imieno = "";
	String url_mobileno_sent, url_otpno_sent;
	static String TAG;
	String mobnocheck, otp_check_msg;
	LinearLayout linearOTP, linearloginid;
	Intent itn = new Intent();
	final Context context = this;
	SharedPreferences sharedPreferences;
	SharedPreferences.Editor editor;
	Boolean buttInternetcheck = false;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;
	Boolean loginaccess = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_page);
		TAG = LoginPage.this.getClass().getSimpleName();
		url_mobileno_sent = getResources().getString(R.string.mobile_no_sent);
		url_otpno_sent = getResources().getString(R.string.otp_validation);
		// For get SIMNo and IMeiNo
		TelephonyManager tManager = (TelephonyManager) LoginPage.this.getSystemService(Context.TELEPHONY_SERVICE);
		// Without the permission onCreate stops here, before any view is bound.
		// onRequestPermissionsResult then recreates the activity, so onCreate runs again and gets
		// past this check.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			// The screen is set up once the phone state permission is granted
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
			return;
		}
		imieno = tManager.getDeviceId();
		simno = tManager.getSimSerialNumber();
		// For Button control
		submitbtn = (Button) findViewById(R.id.buttsubmit);
		submitOTP = (Button) findViewById(R.id.buttsubmitOTP);
		reset = (Button) findViewById(R.id.buttreset);
		// for edittext
		mobileno = (EditText) findViewById(R.id.editmobno);
		otpno = (EditText) findViewById(R.id.editotpno);
		loginid = (EditText) findViewById(R.id.editloginid);
		// For Linear layout
		linearOTP = (LinearLayout) findViewById(R.id.linearOtp);
		linearloginid = (LinearLayout) findViewById(R.id.linearLoginID);
		sharedPreferences = context.getSharedPreferences("com.amrutapp.userlogin" , Context.MODE_PRIVATE);
		loginaccess = sharedPreferences.getBoolean("loginaccess" , false);
		// A stored loginaccess of true means an earlier OTP step succeeded. finish() does not
		// return from onCreate, so the remaining setup below still runs before the activity goes
		// away.
		if(loginaccess)
		{
			Intent intent = new Intent();
			intent.setClass(this, Dashboard.class);
			startActivity(intent);
			finish();	
		}

		// Both OTP-stage panels start hidden and are shown only by SendMobileNo after the server
		// answers TRUE.
		linearOTP.setVisibility(View.INVISIBLE);
		linearloginid.setVisibility(View.INVISIBLE);
		// Internet Check
		cd = new ConnectionDetector(this);
		// This is only an advisory toast at start-up, and each button checks the connection again
		// when it is clicked.
		isInternetPresent = cd.isConnectingToInternet();
		if (!isInternetPresent) {
			Toast.makeText(LoginPage.this, "No Internet Connection",Toast.LENGTH_LONG).show();
		}

		submitbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Internet Check

				buttInternetcheck = cd.isConnectingToInternet();
				if (buttInternetcheck) {
					phoneno = mobileno.getText().toString();
					isValidMobile(phoneno);
				} else {
					Toast.makeText(LoginPage.this, "No Internet Connection",Toast.LENGTH_LONG).show();
				}
			}
		});
		
		submitOTP.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				// Internet Check
				buttInternetcheck = cd.isConnectingToInternet();
				if (buttInternetcheck) {
					otpno1 = otpno.getText().toString();
					loginid1 = loginid.getText().toString();
					// The login ID is upper-cased with the default locale before it is sent and
					// stored, so "ab12" is sent as "AB12".
					loginid1 = loginid1.toUpperCase();
					// The OTP is checked first, so with both fields empty only the OTP field shows
					// an error.
					if (otpno1.equalsIgnoreCase("")) {
						otpno.setError("Please Enter OTP No.!");
					} else if (loginid1.equalsIgnoreCase("")) {
						loginid.setError("Please Enter Login ID!");
					} else {
						new SendOTPNumber().execute();
					}
				} else {
					Toast.makeText(LoginPage.this, "No Internet Connection",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// respmsg tells which stage the screen is in. When it is empty or FALSE, the
				// mobile step has not succeeded yet and only the number is cleared. After a TRUE
				// reply, the number is locked, so the OTP and login ID are cleared instead.
				if (respmsg.equalsIgnoreCase("FALSE")
						||respmsg.equalsIgnoreCase("")) {
					mobileno.setText("");
				} else {
					otpno.setText("");
					loginid.setText("");
				}
			}
		});
	}

	/**
	 * Only the length is checked, so exactly ten characters passes and "98765" fails. On success
	 * it starts the mobile-number request.
	 */
	private boolean isValidMobile(String phone) {
		boolean check = false;
		if (phone.length() < 10 || phone.length() > 10) {
			mobileno.setError("Not Valid Number");
			check = false;
		} else {
			check = true;
			new SendMobileNo().execute();
		}
		return check;
	}

	/**
	 * Posts the mobile number on a worker thread. On the UI thread it then switches the screen to
	 * the OTP stage when respmsg is TRUE, or shows errmessage when it is FALSE.
	 */
	class SendMobileNo extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@Override
		protected Void doInBackground(Void... voids) {
			getMobileDataOutput();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.cancel();
		try {
				// A reply other than TRUE or FALSE, or no new reply at all, leaves the screen
				// unchanged apart from closing the progress dialog.
				if (respmsg.equalsIgnoreCase("FALSE")) {
					Toast.makeText(LoginPage.this, errmessage,
							Toast.LENGTH_LONG).show();
				} else if (respmsg.equalsIgnoreCase("TRUE")) {
					Toast.makeText(LoginPage.this,
							"Please Wait for OTP No and Enter Login ID!",
							Toast.LENGTH_LONG).show();
					linearOTP.setVisibility(View.VISIBLE);
					linearloginid.setVisibility(View.VISIBLE);
					// The number field is locked because the OTP request later sends the same
					// phoneno value.
					mobileno.setEnabled(false);
					submitbtn.setVisibility(View.GONE);
					submitOTP.setVisibility(View.VISIBLE);
				}
			} catch(Exception e)
			{
			Toast.makeText(LoginPage.this, "Server Not Responding!",	Toast.LENGTH_LONG).show();
			}
}
		@Override
		protected void onPreExecute() {
			// The non-cancelable dialog blocks further clicks until onPostExecute cancels it.
			pd = new ProgressDialog(LoginPage.this);
			pd.setMessage("Please wait....");
			pd.show();
			pd.setCancelable(false);
			super.onPreExecute();
		}
	}

	@Override
	public void onBackPressed() {
		// Back press asks for confirmation, and only the Ok button finishes the activity.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Do you want close App!");
		builder.setCancelable(false);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});

		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults array or a denial leaves the activity as it is, without its views
		// bound.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			recreate();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("DefaultLocale")
	public void getMobileDataOutput() {
		HttpURLConnection httpURLConnection = null;
		JSONObject jObjectSend = null;
		OutputStreamWriter out = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(url_mobileno_sent);
			// HttpsURLConnection is a subclass of HttpURLConnection, so both branches can be
			// stored in the same variable and configured the same way.
			if (url.getProtocol().toLowerCase().equals("https")) {
				httpURLConnection = (HttpsURLConnection) url
						.openConnection();
			} else {
				httpURLConnection = (HttpURLConnection) url.openConnection();
			}
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.addRequestProperty(
					"Accept",
					"application/json");

			httpURLConnection.setRequestProperty(
					"Content-Type",
					"application/json");
			httpURLConnection.setRequestProperty(
					"Host",
					"android.schoolportal.gr");
			httpURLConnection.connect();
			jObjectSend = new JSONObject();
			jObjectSend.put("mobileNumber", phoneno);
			jObjectSend.put("IMIENo", imieno);
			jObjectSend.put("SIMNo", simno);
			out = new OutputStreamWriter(httpURLConnection.getOutputStream());
			out.write(jObjectSend.toString());
			out.flush();	
			// For an error status, HttpURLConnection's getInputStream throws an IOException, so
			// control goes to the catch and the status check below is not reached.
			InputStream in2 = httpURLConnection.getInputStream();
			int status = httpURLConnection.getResponseCode();
			Log.d("TAG", "Response code: " + status);
			if (status == 200) {
				reader = new BufferedReader(new InputStreamReader(in2));
				StringBuffer finalResult = new StringBuffer();
				String line = "";
				// readLine drops line breaks, so the reply is joined into one string, which is
				// enough for a single JSON object.
				while (((line = reader.readLine()) != null)) {
					finalResult.append(line);
					Log.d("String Buffer Length:-",
							String.valueOf(finalResult.length()));
					if (finalResult.length() > Integer.MAX_VALUE) {
						throw new Exception("received data is too long");
					}
				}
				result = finalResult.toString();
				Log.d(TAG, result);
			}
		} catch (Exception ex) {
			Log.d(TAG, "Exception");
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				Log.d(TAG, "IOException");
			}
		}
		// Parsing runs even when the request failed. A null or stale result then either throws and
		// is logged, or re-reads the previous reply.
		try {
			JSONObject JRespMobile = new JSONObject(result);
			respmsg = JRespMobile.getString("respMessage");
			// getString throws when a key is missing, so a reply without errMessage still updates
			// respmsg but leaves errmessage unchanged.
			errmessage = JRespMobile.getString("errMessage");
		} catch (JSONException e) {
			Log.d(TAG, "JSON Exception");
		} catch (Exception e) {
			Log.d(TAG, "Exception");
		}
	}

	@SuppressLint("DefaultLocale")
	public void getOTPNumberDataOutput() {
		HttpURLConnection httpURLConnection = null;
		JSONObject jObjectSend = null;
		OutputStreamWriter out = null;
		BufferedReader reader = null;
		try {
			URL url = new URL(url_otpno_sent);
			if (url.getProtocol().toLowerCase().equals("https")) {
				httpURLConnection = (HttpsURLConnection) url
						.openConnection();
			} else {
				httpURLConnection = (HttpURLConnection) url.openConnection();
			}
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false);
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.addRequestProperty(
					"Accept",
					"application/json");

			httpURLConnection.setRequestProperty(
					"Content-Type",
					"application/json");
			httpURLConnection.setRequestProperty(
					"Host",
					"android.schoolportal.gr");
			httpURLConnection.connect();
			jObjectSend = new JSONObject();
			jObjectSend.put("mobileNumber", phoneno);
			jObjectSend.put("OTPNumber", otpno1);
			jObjectSend.put("loginID", loginid1);
			jObjectSend.put("IMIENo", imieno);
			jObjectSend.put("SIMNo", simno);
			jObjectSend.put("respMessage", "");
			jObjectSend.put("errMessage", "");
			out = new OutputStreamWriter(httpURLConnection.getOutputStream());
			out.write(jObjectSend.toString());
			out.flush();
			InputStream in2 = httpURLConnection.getInputStream();
			int status = httpURLConnection.getResponseCode();
			Log.d("TAG", "Response code: " + status);

			if (status == 200) {
				reader = new BufferedReader(new InputStreamReader(in2));
				StringBuffer finalResult = new StringBuffer();
				String line = "";
				while (((line = reader.readLine()) != null)) {
					finalResult.append(line);
					Log.d("String Buffer Length:-",
							String.valueOf(finalResult.length()));
					if (finalResult.length() > Integer.MAX_VALUE) {
						throw new Exception("received data is too long");
					}
				}
				result2 = finalResult.toString();
				Log.d(TAG, result2);
			}

		} catch (Exception ex) {
			Log.d(TAG, "JSON Exception");
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				Log.d(TAG, "Exception");
			}
		}
		try {
			JSONObject JRespOTP = new JSONObject(result2);
			respmsgotp = JRespOTP.getString("respMessage");
			errmsgotp = JRespOTP.getString("errMessage");
		} catch (JSONException e) {
			Log.d(TAG, "JSON Exception");
		} catch (Exception e) {
			Log.d(TAG, "Exception");
		}
	}

	/**
	 * Posts the OTP and login ID on a worker thread, then on success stores the login details and
	 * opens Dashboard.
	 */
	class SendOTPNumber extends AsyncTask<Void, Void, Void> {
		ProgressDialog pd;

		@Override
		protected Void doInBackground(Void... voids) {
			getOTPNumberDataOutput();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			pd.cancel();
			try {
				// respmsgotp is null until a reply has been parsed, so a failed first attempt
				// throws here and ends in the "Server Not Responding!" toast.
				if (respmsgotp.equalsIgnoreCase("FALSE")) {
					Toast.makeText(LoginPage.this, errmsgotp, Toast.LENGTH_LONG)
					.show();
				}

				else if (respmsgotp.equalsIgnoreCase("TRUE")) {
					Toast.makeText(LoginPage.this, "Login Succesful!",
							Toast.LENGTH_LONG).show();
					sharedPreferences = context.getSharedPreferences(
							"com.amrutapp.userlogin" , Context.MODE_PRIVATE);
					editor = sharedPreferences.edit();
					Crypto cryptoClass = new Crypto();
					String encKey = "YOUR_16_BYTE_KEY";
					String iv = "YOUR_16_BYTE_IV_";
					// Only the OTP is passed through Crypto.encrypt before storage. The other
					// values below are saved as entered.
					String encryptotpno = cryptoClass.encrypt(otpno1, encKey, iv);
					editor.putString("MobNo", phoneno);
					editor.putString("OTPNo", encryptotpno);
					editor.putString("LoginID", loginid1);
					editor.putString("IMEINO", imieno);
					editor.putString("SIMNO", simno);
					// This flag is what onCreate reads to skip the login screen on the next
					// launch.
					editor.putBoolean("loginaccess", true);
					// commit writes synchronously, so the values are on disk before Dashboard
					// starts.
					editor.commit();
					itn.setClass(LoginPage.this, Dashboard.class);
					startActivity(itn);
					finish();
				}
			} catch(Exception e)
			{
			Toast.makeText(LoginPage.this, "Server Not Responding!",	Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(LoginPage.this);
			pd.setMessage("Please wait....");
			pd.show();
			pd.setCancelable(false);
			super.onPreExecute();
		}
	}
}
