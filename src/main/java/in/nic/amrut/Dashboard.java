/*
 * Runs the main screen shown after login: it reads the stored login values from shared
 * preferences, asks the server for the user's profile and sectors, and shows one tile per allowed
 * sector that opens UploadPhoto with that sector's ID. Each server call is an AsyncTask whose
 * doInBackground runs a POST helper and whose onPostExecute updates the views, and the helpers
 * pass their results through activity fields such as result, StateCode, DistrictCode and UlbCode.
 * The profile call must finish before the sector call, because the sector request sends the codes
 * that the profile reply set. Two floating buttons start further flows: one builds a dialog that
 * creates a sector user with chosen sectors, and the other lists sector logins and lets each one
 * be disabled.
 */
package in.nic.amrut;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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

/**
 * Keeps all screen state in instance fields that the background helpers write and the UI-thread
 * callbacks read. No field is synchronised, so each task relies on AsyncTask running onPostExecute
 * only after doInBackground has finished writing.
 */
public class Dashboard extends Activity {


    TextView username, userdesignation;

    LocationManager lm;


    LinearLayout check_boxlayout;

    LinearLayout linearwatersupply;
    LinearLayout linearsewerageseptage;
    LinearLayout linearstormwaterdrain;
    LinearLayout linearnonmotorisedurban;
    LinearLayout linearparkandgreen;
    CoordinatorLayout fablayout;
    /**
     * A single Intent is reused by all five tiles. Each click calls setClass and putExtra again,
     * so the SectorID extra holds the value of the tile pressed just before startActivity.
     */
    Intent itn = new Intent();
    /**
     * The same object as this, kept so inner listeners can use the activity as a Context, as the
     * logout dialog does.
     */
    final Context context = this;
    /**
     * Static, so it is shared by every Dashboard instance. onCreate sets it to the simple class
     * name before any task logs with it.
     */
    static String TAG;
    String url_dashboard;

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    /**
     * Login values copied from shared preferences in onCreate and sent in every request body. A
     * missing preference key becomes an empty string.
     */
    String shareimieno;
    String shareotpno;
    String shareloginid;
    String sharemobno;
    String sharesimno = "";


    /**
     * The reply body shared by the profile, sector, profile-sector and user-creation requests. It
     * is not cleared before a request, so after a non-200 status or an exception it still holds
     * the previous request's reply. It stays null until some request succeeds, which makes the
     * startsWith checks throw and show the server error toast.
     */
    String result;
    String username1;
    String userdesignation1;
    String LoginRole;
    /**
     * Filled from the profile reply and then overwritten by each element of the sector reply.
     * StateCode, DistrictCode and UlbCode are sent back in every later request body.
     */
    String StateCode;
    String StateName;
    String DistrictCode;
    String DistrictName;
    String UlbCode;
    String UlbName;
    /**
     * Set only from the sector login list reply; the requests send UlbCode instead.
     */
    String ULBCode;
    /**
     * A string flag from the profile reply; only the exact value 1 shows the user-creation button.
     */
    String IsLoginSector;
    ConnectionDetector cd;


    FloatingActionButton fab, sector_login_listbutton;
    /**
     * Points at whichever dialog was built last, the user creation dialog or the sector login
     * list. The OK handlers of the result alerts dismiss it.
     */
    Dialog layoutDialog;
    CheckBox sector1, sector2, sector3, sector4, sector5;
    Button buttsubmit;
    EditText editname, editDesg, editmobno, editmailid;
    String url_setcorinfo;
    String user_profile_creation_url;
    String user_profile_sectorurl;
    String sector_loginlist_url;
    String disable_sectorlogin_url;
    /**
     * Sector IDs and names that may be assigned to a new user, refilled by getUserProfileSector.
     * The IDs 1 to 5 decide which checkboxes are shown.
     */
    ArrayList<String> userprofile_sector_id_list;
    ArrayList<String> userprofile_sector_name_list;
    /**
     * Sector IDs and names the logged-in user may upload for, refilled by getSectorOutput and read
     * by GetSectorInfo to show the tiles.
     */
    ArrayList<String> sector_id_list, sector_name_list;
    String Sector, Sector_ID;
    String sector1_value, sector2_value, sector3_value, sector4_value, sector5_value;
    String new_user_name, new_user_desg, new_user_mobile, new_user_email;
    /**
     * The name of the private preference file read in onCreate and cleared on logout.
     */
    static final String sharepreferencename = "com.amrutapp.userlogin";
    /**
     * IDs of the ticked checkboxes, kept free of duplicates by the checkbox listeners. It is
     * recreated each time the creation dialog is built.
     */
    ArrayList<String> selected_sector_list;
    /**
     * The request body for user creation. It is built only by validate_value and posted by
     * createUserProfile, so a new profile goes out with the values of the last successful
     * validation.
     */
    JSONObject jsonObject;
    /**
     * IsValid and ErrorMessage from the user-creation reply. sectorCreationdialog reads IsValid
     * again when OK is pressed.
     */
    String IsValid, ErrorMessage;
    /**
     * IsValid and ErrorMessage from the profile-sector reply. An IsValid of 1 makes the message
     * pop up over the creation dialog.
     */
    String sectorAssignIsValid, sectorAssignErrorMessage;
    Boolean buttInternetcheck = false;
    Boolean isInternetPresent = false;
    /**
     * SectorLoginList_result is the raw reply of the sector login list request, and SectorLogin is
     * the text of its SectorLogin entry.
     */
    String SectorLogin, SectorLoginList_result;
    /**
     * Written by both the list request and the disable request, so these hold the most recent of
     * the two replies.
     */
    String SectorLoginIsValid, SectorLoginErrorMessage;
    /**
     * Rows of the sector login list. The list is recreated empty at the start of every list
     * request and then refilled from the reply.
     */
    ArrayList<SectorLoginListBean> sector_bean_list;
    ListView sec_login_listview;
    /**
     * The raw reply of the disable request; it stays null until one succeeds.
     */
    String disable_result;
    /**
     * disableloginid is the UserLogin of the row whose disable button was pressed, and
     * SectorLoginDisable sends it as UserLogin.
     */
    String disableloginid, disableStateCode, disableDistrictCode, loginID;
    String sectorid1;

    /**
     * Wires up the two floating buttons and the five sector tiles, reads the request URLs from
     * string resources and the login values from preferences, then starts the profile request if a
     * connection is present. Without a connection no request starts, so the tiles keep the
     * visibility set by the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        sector_login_listbutton = (FloatingActionButton) findViewById(R.id.sector_login_listbutton);
        sector_login_listbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new list request; the list dialog is shown from that task's
                // onPostExecute.
                new SectorLogindetails().execute();
            }
        });

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fetches the sectors that may be assigned. The creation dialog is built only
                // after that reply arrives.
                new GetUserProfileSectorInfo().execute();
            }
        });


        // TAG must be set before the first task runs, because the background helpers log with it.
        TAG = getClass().getSimpleName();
        url_dashboard = this.getResources().getString(R.string.url_dashboard);
        url_setcorinfo = this.getResources().getString(R.string.url_setcorinfo);
        user_profile_sectorurl = this.getResources().getString(R.string.user_profile_sectorurl);
        user_profile_creation_url = this.getResources().getString(R.string.user_profile_creation_url);
        sector_loginlist_url = this.getResources().getString(R.string.sector_loginlist_url);
        disable_sectorlogin_url = this.getResources().getString(R.string.disable_sectorlogin_url);
        linearwatersupply = (LinearLayout) findViewById(R.id.linearAmrutWaterSupply);
        linearsewerageseptage = (LinearLayout) findViewById(R.id.linearAmrutSewerageSeptageManagement);
        linearstormwaterdrain = (LinearLayout) findViewById(R.id.linearAmrutStormWaterDrainage);
        linearnonmotorisedurban = (LinearLayout) findViewById(R.id.linearAmrutNonMotorisedUrbanTransport);
        linearparkandgreen = (LinearLayout) findViewById(R.id.linearAmrutParkAndGreenSpaces);
        fablayout = (CoordinatorLayout) findViewById(R.id.fablayout);
        username = (TextView) findViewById(R.id.textname);
        userdesignation = (TextView) findViewById(R.id.textdesign);

        // Private mode limits access to this app's own user ID.
        sharedPreferences = context.getSharedPreferences(sharepreferencename, Context.MODE_PRIVATE);

        // The stored OTP goes through Crypto.decrypt with fixed key and IV strings before it is
        // sent as OTPNumber in every request.
        String otpno = sharedPreferences.getString("OTPNo", "");
        Crypto AESObj = new Crypto();
        shareotpno = AESObj.decrypt(otpno, "YOUR_16_BYTE_KEY", "YOUR_16_BYTE_IV_");

        sharemobno = sharedPreferences.getString("MobNo", "");
        shareloginid = sharedPreferences.getString("LoginID", "");
        shareimieno = sharedPreferences.getString("IMEINO", "");
        sharesimno = sharedPreferences.getString("SIMNO", "");

        // The location manager is used only to check whether the GPS provider is enabled when a
        // tile is clicked.
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        cd = new ConnectionDetector(Dashboard.this);
        // Connectivity is checked once here for the startup request, and again on every tile
        // click.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            new UserInfoDetails().execute();
        } else {
            Toast.makeText(Dashboard.this, "No Internet Connection", Toast.LENGTH_LONG).show();

        }


        linearwatersupply.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Connectivity is checked at click time rather than reusing the startup result,
                // since the network state may have changed since onCreate.
                buttInternetcheck = cd.isConnectingToInternet();

                if (buttInternetcheck) {
                    // UploadPhoto opens only when the GPS provider is enabled. Otherwise the user
                    // gets a toast and a dialog that leads to the location settings.
                    if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        itn.setClass(Dashboard.this, UploadPhoto.class);
                        // Water supply is sector 1. The other tiles pass 2 to 5 in the same way,
                        // matching the IDs that GetSectorInfo checks.
                        itn.putExtra("SectorID", "1");
                        startActivity(itn);
                        // finish() removes this dashboard instance from the back stack once
                        // UploadPhoto is launched.
                        finish();
                    } else {
                        Toast.makeText(Dashboard.this, "GPS is Disabled in your device!", Toast.LENGTH_SHORT).show();
                        showGPSDisabledAlertToUser();
                    }
                } else {
                    Toast.makeText(Dashboard.this, "No Internet Connection", Toast.LENGTH_LONG).show();

                }

            }
        });
        // Same connectivity and GPS checks as the water supply tile, passing SectorID 2.
        linearsewerageseptage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttInternetcheck = cd.isConnectingToInternet();

                if (buttInternetcheck) {
                    if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        itn.setClass(Dashboard.this, UploadPhoto.class);
                        itn.putExtra("SectorID", "2");
                        startActivity(itn);
                        finish();
                    } else {
                        Toast.makeText(Dashboard.this, "GPS is Disabled in your device!", Toast.LENGTH_SHORT).show();
                        showGPSDisabledAlertToUser();
                    }
                } else {
                    Toast.makeText(Dashboard.this, "No Internet Connection", Toast.LENGTH_LONG).show();

                }
            }
        });
        // Same checks, passing SectorID 3.
        linearstormwaterdrain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttInternetcheck = cd.isConnectingToInternet();

                if (buttInternetcheck) {
                    if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        itn.setClass(Dashboard.this, UploadPhoto.class);
                        itn.putExtra("SectorID", "3");
                        startActivity(itn);
                        finish();
                    } else {
                        Toast.makeText(Dashboard.this, "GPS is Disabled in your device!", Toast.LENGTH_SHORT).show();
                        showGPSDisabledAlertToUser();
                    }
                } else {
                    Toast.makeText(Dashboard.this, "No Internet Connection", Toast.LENGTH_LONG).show();

                }
            }
        });
        // Same checks, passing SectorID 4.
        linearnonmotorisedurban.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttInternetcheck = cd.isConnectingToInternet();

                if (buttInternetcheck) {
                    if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        itn.setClass(Dashboard.this, UploadPhoto.class);
                        itn.putExtra("SectorID", "4");
                        startActivity(itn);
                        finish();
                    } else {
                        Toast.makeText(Dashboard.this, "GPS is Disabled in your device!", Toast.LENGTH_SHORT).show();
                        showGPSDisabledAlertToUser();
                    }
                } else {
                    Toast.makeText(Dashboard.this, "No Internet Connection", Toast.LENGTH_LONG).show();

                }
            }
        });
        // Same checks, passing SectorID 5.
        linearparkandgreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                buttInternetcheck = cd.isConnectingToInternet();

                if (buttInternetcheck) {
                    if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        itn.setClass(Dashboard.this, UploadPhoto.class);
                        itn.putExtra("SectorID", "5");
                        startActivity(itn);
                        finish();
                    } else {
                        Toast.makeText(Dashboard.this, "GPS is Disabled in your device!", Toast.LENGTH_SHORT).show();
                        showGPSDisabledAlertToUser();
                    }
                } else {
                    Toast.makeText(Dashboard.this, "No Internet Connection", Toast.LENGTH_LONG).show();

                }
            }
        });


    }

    /**
     * The first request of the screen. It fetches the profile and, on a usable reply, shows the
     * name and designation and starts GetSectorInfo, which needs the codes this reply set.
     */
    class UserInfoDetails extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            // The progress dialog covers the screen while the request runs. It cannot be cancelled
            // by the user and is closed at the start of onPostExecute.
            pd = new ProgressDialog(Dashboard.this);
            pd.setMessage("Please wait....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            getUserDetailsOutput();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.cancel();
            try {
                // A reply whose text starts with null is treated as no user. A null result throws
                // here instead and falls into the catch, which shows the server error and hides
                // the same views.
                if (Dashboard.this.result.startsWith("null", 0)) {
                    Toast.makeText(Dashboard.this, "No User Information!", Toast.LENGTH_LONG).show();
                    linearwatersupply.setVisibility(View.GONE);
                    linearsewerageseptage.setVisibility(View.GONE);
                    linearstormwaterdrain.setVisibility(View.GONE);
                    linearnonmotorisedurban.setVisibility(View.GONE);
                    linearparkandgreen.setVisibility(View.GONE);
                    fablayout.setVisibility(View.GONE);
                } else {
                    username.setText(username1);
                    userdesignation.setText(userdesignation1);
                    // GetSectorInfo is started only here, after StateCode, DistrictCode and
                    // UlbCode have been read from the profile reply.
                    new GetSectorInfo().execute();
                }
            } catch (Exception e) {
                Toast.makeText(Dashboard.this, "Server Not Responding!", Toast.LENGTH_LONG).show();
                linearwatersupply.setVisibility(View.GONE);
                linearsewerageseptage.setVisibility(View.GONE);
                linearstormwaterdrain.setVisibility(View.GONE);
                linearnonmotorisedurban.setVisibility(View.GONE);
                linearparkandgreen.setVisibility(View.GONE);
                fablayout.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Runs on the background thread. It posts the credentials to url_dashboard and fills the user
     * and location fields from the reply. Errors are only logged; onPostExecute decides what the
     * user sees from result.
     */
    @SuppressLint("DefaultLocale")
    public void getUserDetailsOutput() {
        URL url = null;
        OutputStreamWriter writer = null;
        BufferedReader reader = null;
        HttpURLConnection connections = null;
        try {
            url = new URL(url_dashboard);
            // HttpsURLConnection is a subclass of HttpURLConnection, so both branches end in the
            // same variable and all later setup is shared.
            if (url.getProtocol().toLowerCase().equals("https")) {
                connections = (HttpsURLConnection) url.openConnection();
            } else {
                connections = (HttpURLConnection) url.openConnection();
            }
            // For http and https URLs alike the request is set up as a JSON POST. connect() comes
            // last because request properties cannot be changed once connected.
            connections.setDoInput(true);
            connections.setDoOutput(true);
            connections.setUseCaches(false);
            connections.setRequestMethod("POST");
            connections.addRequestProperty("Accept", "application/json");
            connections.setRequestProperty("Content-Type", "application/json");
            // The Host header is set to one fixed value rather than taken from the URL, and every
            // request in this class does the same.
            connections.setRequestProperty("Host", "android.schoolportal.gr");
            connections.connect();
            // The body holds only the five login values and nothing from earlier replies, which is
            // why this request can run first.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OTPNumber", shareotpno);
            jsonObject.put("mobileNumber", sharemobno);
            jsonObject.put("loginID", shareloginid);
            jsonObject.put("IMIENo", shareimieno);
            jsonObject.put("SIMNo", sharesimno);
            writer = new OutputStreamWriter(connections.getOutputStream());
            writer.write(jsonObject.toString());
            writer.flush();
            // getInputStream throws for a status of 400 or more, and that lands in the catch
            // below. The response-code check therefore only filters out other non-200 codes.
            InputStream inputstream = connections.getInputStream();
            int rc = connections.getResponseCode();
            Log.d("TAG", "Response code: " + rc);
            if (rc == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(inputstream));
                String line;
                StringBuffer buff = new StringBuffer();
                // readLine drops line breaks, so a multi-line reply is joined into one string
                // before parsing.
                while ((line = reader.readLine()) != null) {
                    buff.append(line);
                    Log.d("String Buffer Length:-", String.valueOf(buff.length()));
                    if (buff.length() > Integer.MAX_VALUE) {
                        throw new Exception("received data is too long");
                    }
                }
                result = buff.toString();
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception");
        } finally {
            // Closing the writer and reader here releases the streams whether or not the request
            // succeeded.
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
        // Parsing runs even when the request failed, on whatever result holds. Keys are read in
        // order, and the first missing key throws, which leaves that field and every later one at
        // its previous value.
        try {
            JSONObject jbj = new JSONObject(result);
            username1 = jbj.getString("UserName");
            userdesignation1 = jbj.getString("UserDesg");
            LoginRole = jbj.getString("LoginRole");
            StateCode = jbj.getString("StateCode");
            StateName = jbj.getString("StateName");
            DistrictCode = jbj.getString("DistrictCode");
            DistrictName = jbj.getString("DistrictName");
            UlbCode = jbj.getString("UlbCode");
            UlbName = jbj.getString("UlbName");
            IsLoginSector = jbj.getString("IsLoginSector");
        } catch (JSONException e) {
            Log.d(TAG, "JSONException");
        } catch (Exception e) {
            Log.d(TAG, "Exception");
        }
    }

    /**
     * Builds a dialog that cannot be cancelled, so the user must pick a button. Enable GPS opens
     * the system location settings without closing this screen, so the user has to tap a tile
     * again afterwards.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("GPS is disabled in your device. Please enable it to proceed!").setCancelable(false).setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent callGPSSettingIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(callGPSSettingIntent);
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Back always ends with the screen finished. Logout first clears every key in the preference
     * file, while Cancel finishes with the stored login values kept.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Do you want logout!");
        builder.setCancelable(false);
        builder.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // commit writes synchronously, so the cleared preferences are saved before finish
                // runs.
                context.getSharedPreferences(sharepreferencename, Context.MODE_PRIVATE).edit().clear().commit();
                Dashboard.this.finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                Dashboard.this.finish();
            }
        });
        // create and show the alert dialog
        AlertDialog dialogs = builder.create();
        dialogs.show();
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * The second startup request. It fetches the user's sectors and turns on their tiles and the
     * creation button.
     */
    class GetSectorInfo extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Dashboard.this);
            pd.setMessage("Please wait....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            getSectorOutput();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.cancel();
            try {
                // Same check as in the profile task; a null result lands in the catch.
                if (Dashboard.this.result.startsWith("null", 0)) {
                    Toast.makeText(Dashboard.this, "No User Information!", Toast.LENGTH_LONG).show();
                    linearwatersupply.setVisibility(View.GONE);
                    linearsewerageseptage.setVisibility(View.GONE);
                    linearstormwaterdrain.setVisibility(View.GONE);
                    linearnonmotorisedurban.setVisibility(View.GONE);
                    linearparkandgreen.setVisibility(View.GONE);
                    fablayout.setVisibility(View.GONE);
                } else {
                    // Tiles are only ever made visible here, and a sector missing from the reply
                    // keeps the visibility it had. For example, the IDs [1, 4] show water supply
                    // and non-motorised transport.
                    if (sector_id_list.contains("1")) {
                        linearwatersupply.setVisibility(View.VISIBLE);
                    }
                    if (sector_id_list.contains("2")) {
                        linearsewerageseptage.setVisibility(View.VISIBLE);
                    }
                    if (sector_id_list.contains("3")) {
                        linearstormwaterdrain.setVisibility(View.VISIBLE);
                    }
                    if (sector_id_list.contains("4")) {
                        linearnonmotorisedurban.setVisibility(View.VISIBLE);
                    }
                    if (sector_id_list.contains("5")) {
                        linearparkandgreen.setVisibility(View.VISIBLE);
                    }
                    // IsLoginSector comes from the profile reply. Only the exact string 1 shows
                    // the creation button, and a null value throws into the catch.
                    if (IsLoginSector.equals("1")) {
                        fablayout.setVisibility(View.VISIBLE);
                        fab.setVisibility(View.VISIBLE);
                    } else {
                        fab.setVisibility(View.GONE);
                        fablayout.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(Dashboard.this, "Server Not Responding!", Toast.LENGTH_LONG).show();
                linearwatersupply.setVisibility(View.GONE);
                linearsewerageseptage.setVisibility(View.GONE);
                linearstormwaterdrain.setVisibility(View.GONE);
                linearnonmotorisedurban.setVisibility(View.GONE);
                linearparkandgreen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the login values with the state, district and ULB codes from the profile reply. It
     * fills sector_id_list and sector_name_list from the returned array, using the same request
     * setup and reading as getUserDetailsOutput.
     */
    @SuppressLint("DefaultLocale")
    public void getSectorOutput() {
        URL url = null;
        OutputStreamWriter writer = null;
        BufferedReader reader = null;
        HttpURLConnection connections = null;
        try {
            url = new URL(url_setcorinfo);
            // Both lists are recreated before connecting, so entries never build up across calls.
            sector_id_list = new ArrayList<>();
            sector_name_list = new ArrayList<>();
            if (url.getProtocol().toLowerCase().equals("https")) {
                connections = (HttpsURLConnection) url.openConnection();
            } else {
                connections = (HttpURLConnection) url.openConnection();
            }
            connections.setDoInput(true);
            connections.setDoOutput(true);
            connections.setUseCaches(false);
            connections.setRequestMethod("POST");
            connections.addRequestProperty("Accept", "application/json");
            connections.setRequestProperty("Content-Type", "application/json");
            connections.setRequestProperty("Host", "android.schoolportal.gr");
            connections.connect();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobileNumber", sharemobno);
            jsonObject.put("OTPNumber", shareotpno);
            jsonObject.put("loginID", shareloginid);
            jsonObject.put("StateCode", StateCode);
            jsonObject.put("DistrictCode", DistrictCode);
            jsonObject.put("ULBCode", UlbCode);
            jsonObject.put("IMIENo", shareimieno);
            jsonObject.put("SIMNo", sharesimno);


            writer = new OutputStreamWriter(connections.getOutputStream());
            writer.write(jsonObject.toString());
            writer.flush();
            InputStream inputstream = connections.getInputStream();
            int rc = connections.getResponseCode();
            Log.d("TAG", "Response code: " + rc);
            if (rc == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(inputstream));
                String line;
                StringBuffer buff = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buff.append(line);
                    Log.d("String Buffer Length:-", String.valueOf(buff.length()));
                    if (buff.length() > Integer.MAX_VALUE) {
                        throw new Exception("received data is too long");
                    }
                }
                result = buff.toString();
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception");
        } finally {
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
        try {
            // The reply is an array with one object per sector. The location fields are
            // overwritten on each element, so after the loop they hold the last element's values.
            // For example, two elements with Sector_Id 1 and 3 give sector_id_list [1, 3].
            JSONArray jsonarray = new JSONArray(result);
            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);

                StateCode = jsonobject.getString("StateCode");
                StateName = jsonobject.getString("StateName");
                DistrictCode = jsonobject.getString("DistrictCode");
                DistrictName = jsonobject.getString("DistrictName");
                UlbCode = jsonobject.getString("ULBCode");
                UlbName = jsonobject.getString("ULBName");
                Sector_ID = jsonobject.getString("Sector_Id");
                Sector = jsonobject.getString("Sector");
                sector_id_list.add(Sector_ID);
                sector_name_list.add(Sector);
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException");

        } catch (Exception e) {
            Log.d(TAG, "Exception");
            e.printStackTrace();
        }

    }

    /**
     * Runs when the creation button is tapped. It fetches the sectors that can be assigned, then
     * builds the creation dialog and shows a checkbox for each one.
     */
    class GetUserProfileSectorInfo extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Dashboard.this);
            pd.setMessage("Please wait....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            getUserProfileSector();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.cancel();
            try {
                if (Dashboard.this.result.startsWith("null", 0)) {
                    Toast.makeText(Dashboard.this, "No User Information!", Toast.LENGTH_LONG).show();
                    linearwatersupply.setVisibility(View.GONE);
                    linearsewerageseptage.setVisibility(View.GONE);
                    linearstormwaterdrain.setVisibility(View.GONE);
                    linearnonmotorisedurban.setVisibility(View.GONE);
                    linearparkandgreen.setVisibility(View.GONE);
                    // The creation dialog and its checkboxes exist only once it has been built.
                    if (check_boxlayout != null) {
                        check_boxlayout.setVisibility(View.GONE);
                        sector1.setVisibility(View.GONE);
                        sector2.setVisibility(View.GONE);
                        sector3.setVisibility(View.GONE);
                        sector4.setVisibility(View.GONE);
                        sector5.setVisibility(View.GONE);
                    }
                } else {
                    // NewUserCreationDialog must run first, because it creates the checkbox and
                    // layout fields used just below.
                    NewUserCreationDialog();
                    check_boxlayout.setVisibility(View.VISIBLE);
                    // Checkbox n is shown when ID n is in the reply. For example, the IDs [2, 5]
                    // show sector2 and sector5.
                    if (userprofile_sector_id_list.contains("1")) {
                        sector1.setVisibility(View.VISIBLE);
                    }
                    if (userprofile_sector_id_list.contains("2")) {
                        sector2.setVisibility(View.VISIBLE);
                    }
                    if (userprofile_sector_id_list.contains("3")) {
                        sector3.setVisibility(View.VISIBLE);
                    }
                    if (userprofile_sector_id_list.contains("4")) {
                        sector4.setVisibility(View.VISIBLE);
                    }
                    if (userprofile_sector_id_list.contains("5")) {
                        sector5.setVisibility(View.VISIBLE);
                    }
                    // An IsValid of 1 shows the reply's message in an alert over the creation
                    // dialog, which is already open.
                    if (sectorAssignIsValid.equalsIgnoreCase("1")) {
                        alertdialog(sectorAssignErrorMessage);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(Dashboard.this, "Server Not Responding!", Toast.LENGTH_LONG).show();
                linearwatersupply.setVisibility(View.GONE);
                linearsewerageseptage.setVisibility(View.GONE);
                linearstormwaterdrain.setVisibility(View.GONE);
                linearnonmotorisedurban.setVisibility(View.GONE);
                linearparkandgreen.setVisibility(View.GONE);
                if (check_boxlayout != null) {
                    check_boxlayout.setVisibility(View.GONE);
                    sector1.setVisibility(View.GONE);
                    sector2.setVisibility(View.GONE);
                    sector3.setVisibility(View.GONE);
                    sector4.setVisibility(View.GONE);
                    sector5.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posts the same fields as the sector request. It reads IsValid, ErrorMessage and the
     * SectorListAvailable array from a single reply object.
     */
    public void getUserProfileSector() {
        URL url = null;
        OutputStreamWriter writer = null;
        BufferedReader reader = null;
        HttpURLConnection connections = null;
        int i;
        try {
            url = new URL(user_profile_sectorurl);
            // Both lists are recreated before the request, so the checkboxes reflect only this
            // reply.
            userprofile_sector_id_list = new ArrayList<>();
            userprofile_sector_name_list = new ArrayList<>();
            if (url.getProtocol().toLowerCase().equals("https")) {
                connections = (HttpsURLConnection) url.openConnection();
            } else {
                connections = (HttpURLConnection) url.openConnection();
            }
            connections.setDoInput(true);
            connections.setDoOutput(true);
            connections.setUseCaches(false);
            connections.setRequestMethod("POST");
            connections.addRequestProperty("Accept", "application/json");
            connections.setRequestProperty("Content-Type", "application/json");
            connections.setRequestProperty("Host", "android.schoolportal.gr");
            connections.connect();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mobileNumber", sharemobno);
            jsonObject.put("OTPNumber", shareotpno);
            jsonObject.put("loginID", shareloginid);
            jsonObject.put("StateCode", StateCode);
            jsonObject.put("DistrictCode", DistrictCode);
            jsonObject.put("ULBCode", UlbCode);
            jsonObject.put("IMIENo", shareimieno);
            jsonObject.put("SIMNo", sharesimno);

            writer = new OutputStreamWriter(connections.getOutputStream());
            writer.write(jsonObject.toString());
            writer.flush();
            InputStream inputstream = connections.getInputStream();
            int rc = connections.getResponseCode();
            Log.d("TAG", "Response code: " + rc);
            if (rc == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(inputstream));
                String line;
                StringBuffer buff = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buff.append(line);
                    Log.d("String Buffer Length:-", String.valueOf(buff.length()));
                    if (buff.length() > Integer.MAX_VALUE) {
                        throw new Exception("received data is too long");
                    }
                }
                result = buff.toString();
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception");
        } finally {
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
        try {
            JSONObject object = new JSONObject(result);
            // IsValid and ErrorMessage are read first, so they are set even when a later key is
            // missing.
            sectorAssignIsValid = object.getString("IsValid");
            sectorAssignErrorMessage = object.getString("ErrorMessage");
            // the response must carry these keys even though their values are not used
            object.getString("StateCode");
            object.getString("StateName");
            object.getString("DistrictCode");
            object.getString("DistrictName");
            object.getString("ULBCode");
            object.getString("ULBName");
            // SectorListAvailable is read with getString and parsed again as a JSONArray, so its
            // value must be array text.
            String sectorListAvailable = object.getString("SectorListAvailable");
            String SectorId;
            String SectorName;
            JSONArray jsonarray = new JSONArray(sectorListAvailable);
            for (i = 0; i < jsonarray.length(); i++) {
                JSONObject jsonobject = jsonarray.getJSONObject(i);
                SectorId = jsonobject.getString("Sector_Id");
                SectorName = jsonobject.getString("Sector");
                userprofile_sector_id_list.add(SectorId);
                userprofile_sector_name_list.add(SectorName);
            }
        } catch (JSONException e) {
            Log.d(TAG, "JSONException");

        } catch (Exception e) {
            Log.d(TAG, "Exception");
            e.printStackTrace();
        }

    }

    /**
     * Builds and shows a new creation dialog on each call, stores its views in activity fields and
     * starts a fresh selection list. The views are looked up from the inflated layout, because
     * they are not part of the activity's content view.
     */
    private void NewUserCreationDialog() {
        View layout = getLayoutInflater().inflate(
                R.layout.activitylayout, null);
        // The dialog is cancelable, so back closes it and the typed values are lost; layoutDialog
        // now points at this dialog.
        layoutDialog = new Dialog(this, R.style.CustomDialog);
        layoutDialog.setCancelable(true);
        layoutDialog.setContentView(layout);
        // FILL_PARENT is the older name of MATCH_PARENT, so the dialog spans the window width and
        // is as tall as its content.
        layoutDialog.getWindow().setLayout(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutDialog.show();
        selected_sector_list = new ArrayList<String>();

        editname = (EditText) layout.findViewById(R.id.editname);
        editmobno = (EditText) layout.findViewById(R.id.editmobno);
        editmailid = (EditText) layout.findViewById(R.id.editmailid);
        editDesg = (EditText) layout.findViewById(R.id.editDesg);
        check_boxlayout = (LinearLayout) layout.findViewById(R.id.check_boxlayout);
        sector1 = (CheckBox) layout.findViewById(R.id.sector1);
        sector2 = (CheckBox) layout.findViewById(R.id.sector2);
        sector3 = (CheckBox) layout.findViewById(R.id.sector3);
        sector4 = (CheckBox) layout.findViewById(R.id.sector4);
        sector5 = (CheckBox) layout.findViewById(R.id.sector5);
        buttsubmit = (Button) layout.findViewById(R.id.buttsubmit);

        // Each checkbox listener keeps selected_sector_list in step with its tick: ticking adds
        // the ID once and unticking removes it. remove gets a String, so it removes that ID rather
        // than an index. For example, tick 1, tick 3, untick 1 leaves [3].
        sector1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sector1.isChecked()) {
                    sector1_value = sector1.getText().toString().trim();
                    if (!selected_sector_list.contains("1")) {
                        selected_sector_list.add("1");
                    }
                } else {
                    if (selected_sector_list.contains("1")) {
                        selected_sector_list.remove("1");
                    }
                }
            }
        });

        sector2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sector2.isChecked()) {
                    sector2_value = sector2.getText().toString().trim();
                    if (!selected_sector_list.contains("2")) {
                        selected_sector_list.add("2");
                    }
                } else {
                    if (selected_sector_list.contains("2")) {
                        selected_sector_list.remove("2");
                    }
                }
            }
        });
        sector3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sector3.isChecked()) {
                    sector3_value = sector3.getText().toString().trim();
                    if (!selected_sector_list.contains("3")) {
                        selected_sector_list.add("3");
                    }
                } else {
                    if (selected_sector_list.contains("3")) {
                        selected_sector_list.remove("3");
                    }
                }
            }
        });

        sector4.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sector4.isChecked()) {
                    sector4_value = sector4.getText().toString().trim();
                    if (!selected_sector_list.contains("4")) {
                        selected_sector_list.add("4");
                    }
                } else {
                    if (selected_sector_list.contains("4")) {
                        selected_sector_list.remove("4");
                    }
                }
            }
        });

        sector5.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (sector5.isChecked()) {
                    sector5_value = sector5.getText().toString().trim();
                    if (!selected_sector_list.contains("5")) {
                        selected_sector_list.add("5");
                    }
                } else {
                    if (selected_sector_list.contains("5")) {
                        selected_sector_list.remove("5");
                    }
                }
            }
        });

        // The request starts only when validate_value returns true, because validate_value is what
        // builds the request body.
        buttsubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean isvalid = validate_value();
                if (isvalid) {
                    new CreateUserProfile().execute();
                }
            }
        });

    }

    /**
     * Reads the four text fields and checks them in the order name, designation, mobile, email,
     * sectors, showing a toast for the first one that fails. On success it builds jsonObject for
     * createUserProfile and returns true.
     */
    boolean validate_value() {
        boolean isvalid = false;
        try {
            new_user_name = editname.getText().toString().trim();
            new_user_desg = editDesg.getText().toString().trim();
            new_user_mobile = editmobno.getText().toString().trim();
            new_user_email = editmailid.getText().toString().trim();
            // trim never returns null, so the length test is what decides, and a field of only
            // spaces counts as empty.
            if (new_user_name != null && new_user_name.length() > 0 && !new_user_name.equals("")) {
                if (new_user_desg != null && new_user_desg.length() > 0 && !new_user_desg.equals("")) {
                    if (new_user_mobile != null && new_user_mobile.length() > 0 && !new_user_mobile.equals("")) {
                        // The mobile number must be exactly 10 characters after trimming; the
                        // characters themselves are not checked here.
                        if (new_user_mobile.length() == 10) {
                            if (new_user_email != null && new_user_email.length() > 0 && !new_user_email.equals("")) {
                                Validator validator = new Validator();
                                boolean IsEmailValidate = validator.validateEmail(new_user_email);
                                // An address that Validator.validateEmail rejects gets the same
                                // toast as an empty one.
                                if (IsEmailValidate) {
                                    if (selected_sector_list != null && selected_sector_list.size() > 0) {
                                        // The ID list is built by prepending, so it comes out in
                                        // reverse order with a trailing comma. For the selection
                                        // [1, 3], the first pass gives "1," and the second gives
                                        // "3,1,". The starting space only disappears through trim
                                        // on the first pass.
                                        String sectorlist = " ";
                                        for (int k = 0; k < selected_sector_list.size(); k++) {
                                            sectorlist = (selected_sector_list.get(k) + "," + sectorlist).trim();
                                        }

                                        jsonObject = new JSONObject();
                                        jsonObject.put("OTPNumber", shareotpno);
                                        jsonObject.put("mobileNumber", sharemobno);
                                        jsonObject.put("loginID", shareloginid);
                                        // StateCode, DistrictCode and UlbCode here are the values
                                        // left by the latest profile or sector reply.
                                        jsonObject.put("StateCode", StateCode);
                                        jsonObject.put("DistrictCode", DistrictCode);
                                        jsonObject.put("ULBCode", UlbCode);
                                        jsonObject.put("UserName", new_user_name);
                                        jsonObject.put("UserDesignation", new_user_desg);
                                        jsonObject.put("UserMobileNo", new_user_mobile);
                                        jsonObject.put("UserEmailID", new_user_email);
                                        jsonObject.put("UserSectorList", sectorlist);
                                        jsonObject.put("IMIENo", shareimieno);
                                        jsonObject.put("SIMNo", sharesimno);
                                        isvalid = true;
                                    } else {
                                        Toast.makeText(Dashboard.this, "Select Sector", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(Dashboard.this, "Enter Email ID.", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(Dashboard.this, "Enter Email ID.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(Dashboard.this, "Enter Mobile No.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(Dashboard.this, "Enter Mobile No.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(Dashboard.this, "Enter Designation", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(Dashboard.this, "Enter User Name", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            // A JSONException from put is only printed, and false is returned so no request
            // starts.
            e.printStackTrace();
        }

        return isvalid;
    }

    /**
     * Posts the prepared user and reports the server's message through sectorCreationdialog.
     */
    class CreateUserProfile extends AsyncTask<Void, Void, Void> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Dashboard.this);
            pd.setMessage("Please wait....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            createUserProfile();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.cancel();
            try {
                if (Dashboard.this.result.startsWith("null", 0)) {
                    Toast.makeText(Dashboard.this, "No User Information!", Toast.LENGTH_LONG).show();
                    linearwatersupply.setVisibility(View.GONE);
                    linearsewerageseptage.setVisibility(View.GONE);
                    linearstormwaterdrain.setVisibility(View.GONE);
                    linearnonmotorisedurban.setVisibility(View.GONE);
                    linearparkandgreen.setVisibility(View.GONE);
                    // check_boxlayout and the checkboxes are already set here, because this task
                    // can only start from the creation dialog's submit button.
                    check_boxlayout.setVisibility(View.GONE);
                    sector1.setVisibility(View.GONE);
                    sector2.setVisibility(View.GONE);
                    sector3.setVisibility(View.GONE);
                    sector4.setVisibility(View.GONE);
                    sector5.setVisibility(View.GONE);
                } else {
                    // Both outcomes show the same message. Whether the creation dialog also closes
                    // is decided later, from IsValid, in the OK handler.
                    if (IsValid.equals("0")) {
                        sectorCreationdialog(ErrorMessage);
                    } else {
                        sectorCreationdialog(ErrorMessage);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(Dashboard.this, "Server Not Responding!", Toast.LENGTH_LONG).show();
                linearwatersupply.setVisibility(View.GONE);
                linearsewerageseptage.setVisibility(View.GONE);
                linearstormwaterdrain.setVisibility(View.GONE);
                linearnonmotorisedurban.setVisibility(View.GONE);
                linearparkandgreen.setVisibility(View.GONE);
                check_boxlayout.setVisibility(View.GONE);
                sector1.setVisibility(View.GONE);
                sector2.setVisibility(View.GONE);
                sector3.setVisibility(View.GONE);
                sector4.setVisibility(View.GONE);
                sector5.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Posts the jsonObject built by validate_value and stores IsValid and ErrorMessage from the
     * reply, with the same request setup as the other helpers.
     */
    public void createUserProfile() {
        URL url = null;
        OutputStreamWriter writer = null;
        BufferedReader reader = null;
        HttpURLConnection connections = null;
        try {
            url = new URL(user_profile_creation_url);
            if (url.getProtocol().toLowerCase().equals("https")) {
                connections = (HttpsURLConnection) url.openConnection();
            } else {
                connections = (HttpURLConnection) url.openConnection();
            }
            connections.setDoInput(true);
            connections.setDoOutput(true);
            connections.setUseCaches(false);
            connections.setRequestMethod("POST");
            connections.addRequestProperty("Accept", "application/json");
            connections.setRequestProperty("Content-Type", "application/json");
            connections.setRequestProperty("Host", "android.schoolportal.gr");
            connections.connect();

            writer = new OutputStreamWriter(connections.getOutputStream());
            // jsonObject is the field set by the last successful validate_value.
            writer.write(jsonObject.toString());
            writer.flush();
            InputStream inputstream = connections.getInputStream();
            int rc = connections.getResponseCode();
            Log.d("TAG", "Response code: " + rc);
            if (rc == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(inputstream));
                String line;
                StringBuffer buff = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buff.append(line);
                    Log.d("String Buffer Length:-", String.valueOf(buff.length()));
                    if (buff.length() > Integer.MAX_VALUE) {
                        throw new Exception("received data is too long");
                    }
                }
                result = buff.toString();
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception");
        } finally {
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
        try {
            // When the request fails, result still holds the previous reply and is parsed instead.
            // The profile-sector reply also carries IsValid and ErrorMessage keys.
            JSONObject jbj = new JSONObject(result);
            IsValid = jbj.getString("IsValid");
            ErrorMessage = jbj.getString("ErrorMessage");
        } catch (JSONException e) {
            Log.d(TAG, "JSONException");

        } catch (Exception e) {
            Log.d(TAG, "Exception");
            e.printStackTrace();
        }
    }

    /**
     * Shows the creation reply's message. On OK, an IsValid of 0 also closes the creation dialog,
     * while any other value keeps it open so the fields can be corrected.
     */
    public void sectorCreationdialog(String ErrorMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
        builder.setMessage(ErrorMessage);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // IsValid is read when OK is pressed, not when the alert was built.
                if (IsValid.equals("0")) {
                    layoutDialog.dismiss();
                    dialog.cancel();
                } else {
                    dialog.cancel();
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * A plain message alert with one OK button. It cannot be cancelled, so OK is the only way to
     * close it.
     */
    public void alertdialog(String ErrorMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
        builder.setMessage(ErrorMessage);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Fetches the sector logins and shows them in a list dialog when IsValid is 0, or the server's
     * message otherwise.
     */
    class SectorLogindetails extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Dashboard.this);
            pd.setMessage("Please wait....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            SectorLoginListInfo();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.cancel();
            try {
                // SectorLoginList_result stays null until a list request succeeds, and a null
                // value throws here into the catch.
                if (SectorLoginList_result.startsWith("null", 0)) {
                    Toast.makeText(Dashboard.this, "No User Information!", Toast.LENGTH_LONG).show();
                    linearwatersupply.setVisibility(View.GONE);
                    linearsewerageseptage.setVisibility(View.GONE);
                    linearstormwaterdrain.setVisibility(View.GONE);
                    linearnonmotorisedurban.setVisibility(View.GONE);
                    linearparkandgreen.setVisibility(View.GONE);
                } else {
                    if (SectorLoginIsValid.equalsIgnoreCase("0")) {
                        SectorLoginListDialog();
                    } else {
                        alertdialog(SectorLoginErrorMessage);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(Dashboard.this, "Server Not Responding!", Toast.LENGTH_LONG).show();
                linearwatersupply.setVisibility(View.GONE);
                linearsewerageseptage.setVisibility(View.GONE);
                linearstormwaterdrain.setVisibility(View.GONE);
                linearnonmotorisedurban.setVisibility(View.GONE);
                linearparkandgreen.setVisibility(View.GONE);
                e.printStackTrace();
            }
        }
    }


    /**
     * Posts the login values and location codes. When the reply's IsValid is 0, it turns each
     * SectorLogin element into a SectorLoginListBean.
     */
    public void SectorLoginListInfo() {
        URL url = null;
        OutputStreamWriter writer = null;
        BufferedReader reader = null;
        HttpURLConnection connections = null;
        // The list is recreated before the request, so rows never pile up across refreshes.
        sector_bean_list = new ArrayList<SectorLoginListBean>();
        try {

            url = new URL(sector_loginlist_url);
            if (url.getProtocol().toLowerCase().equals("https")) {
                connections = (HttpsURLConnection) url.openConnection();
            } else {
                connections = (HttpURLConnection) url.openConnection();
            }
            connections.setDoInput(true);
            connections.setDoOutput(true);
            connections.setUseCaches(false);
            connections.setRequestMethod("POST");
            connections.addRequestProperty("Accept", "application/json");
            connections.setRequestProperty("Content-Type", "application/json");
            connections.setRequestProperty("Host", "android.schoolportal.gr");
            connections.connect();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OTPNumber", shareotpno);
            jsonObject.put("mobileNumber", sharemobno);
            jsonObject.put("loginID", shareloginid);
            jsonObject.put("StateCode", StateCode);
            jsonObject.put("DistrictCode", DistrictCode);
            jsonObject.put("ULBCode", UlbCode);
            jsonObject.put("IMIENo", shareimieno);
            jsonObject.put("SIMNo", sharesimno);

            writer = new OutputStreamWriter(connections.getOutputStream());
            writer.write(jsonObject.toString());
            writer.flush();
            InputStream inputstream = connections.getInputStream();
            int rc = connections.getResponseCode();
            Log.d("TAG", "Response code: " + rc);
            if (rc == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(inputstream));

                String line;
                StringBuffer buff = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buff.append(line);
                    Log.d("String Buffer Length:-", String.valueOf(buff.length()));
                    if (buff.length() > Integer.MAX_VALUE) {
                        throw new Exception("received data is too long");
                    }
                }
                SectorLoginList_result = buff.toString();
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception");
        } finally {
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

        try {
            // All top-level keys are read before IsValid is tested, so a reply missing any of
            // them, SectorLogin included, leaves the list empty.
            JSONObject jbj = new JSONObject(SectorLoginList_result);
            SectorLoginIsValid = jbj.getString("IsValid");
            SectorLoginErrorMessage = jbj.getString("ErrorMessage");
            loginID = jbj.getString("loginID");
            disableStateCode = jbj.getString("StateCode");
            disableDistrictCode = jbj.getString("DistrictCode");
            ULBCode = jbj.getString("ULBCode");
            SectorLogin = jbj.getString("SectorLogin");

            // Only an IsValid of 0 carries rows, and SectorLogin is array text that is parsed
            // again. For example, two elements give two beans in reply order.
            if (SectorLoginIsValid.equalsIgnoreCase("0")) {
                JSONArray array = new JSONArray(SectorLogin);
                for (int k = 0; k < array.length(); k++) {
                    JSONObject object = array.getJSONObject(k);
                    String UserLogin = object.getString("UserLogin");
                    String UserName = object.getString("UserName");
                    String UserDesignation = object.getString("UserDesignation");
                    String UserMobileNo = object.getString("UserMobileNo");
                    String UserEmailID = object.getString("UserEmailID");
                    String UserSectorListDesc = object.getString("UserSectorListDesc");
                    SectorLoginListBean sectorLoginListBean = new SectorLoginListBean();
                    sectorLoginListBean.setUserLogin(UserLogin);
                    sectorLoginListBean.setUserName(UserName);
                    sectorLoginListBean.setUserDesignation(UserDesignation);
                    sectorLoginListBean.setUserMobileNo(UserMobileNo);
                    sectorLoginListBean.setUserEmailID(UserEmailID);
                    sectorLoginListBean.setUserSectorListDesc(UserSectorListDesc);
                    sector_bean_list.add(sectorLoginListBean);
                }
            }

        } catch (JSONException e) {
            Log.d(TAG, "JSONException");
            e.printStackTrace();
        } catch (Exception e) {
            Log.d(TAG, "Exception");
            e.printStackTrace();
        }

    }

    /**
     * Shows a new dialog with the list bound to sector_bean_list. layoutDialog now points at it,
     * so Disabledialog can close it.
     */
    private void SectorLoginListDialog() {
        View layout = getLayoutInflater().inflate(R.layout.sector_login_list, null);
        layoutDialog = new Dialog(this, R.style.CustomDialog);
        layoutDialog.setCancelable(true);
        layoutDialog.setContentView(layout);
        layoutDialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutDialog.show();
        // The ListView is looked up through the dialog, whose content view is the inflated layout.
        sec_login_listview = (ListView) layoutDialog.findViewById(R.id.sector_login_list);
        ListViewAdapter adapter = new ListViewAdapter(this, sector_bean_list);
        sec_login_listview.setAdapter(adapter);

    }

    /**
     * Binds one row per SectorLoginListBean, and turns a tap on a row's disable button into a
     * DisableLogindetails request for that row's UserLogin.
     */
    public class ListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        /**
         * A value of -1 means no row has been tapped yet, and getSelectedItem does nothing then.
         */
        private int selectedPosition = -1;
        ArrayList<SectorLoginListBean> listvalue;

        public ListViewAdapter(Context ctx, ArrayList<SectorLoginListBean> listval) {
            this.context = ctx;
            // Keeps a reference to the given list, so the adapter shows what sector_bean_list held
            // when the dialog was built.
            listvalue = listval;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return listvalue.size();
        }

        @Override
        public Object getItem(int position) {
            return listvalue.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row ID.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when no recycled view is given. Its ViewHolder is attached
            // once and travels with the view.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.sector_login_show, parent, false);
                convertView.setTag(new ViewHolder());
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The child views are looked up again on each bind, and each is tagged with the
            // current position, so a recycled row reports its new position when its button is
            // tapped.
            holder.sector = (TextView) convertView.findViewById(R.id.sector);
            holder.sector.setTag(position);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.name.setTag(position);
            holder.mobno = (TextView) convertView.findViewById(R.id.mobno);
            holder.mobno.setTag(position);
            holder.btn_disable = (Button) convertView.findViewById(R.id.btn_disable);
            holder.btn_disable.setTag(position);

            // Bind the data efficiently with the holder.
            SectorLoginListBean bean = listvalue.get(position);
            holder.sector.setText(bean.getUserSectorListDesc());
            holder.name.setText(bean.getUserName());
            holder.mobno.setText(bean.getUserMobileNo());

            // A new listener replaces the old one on every bind. It reads the position from the
            // tapped button's tag instead of capturing it.
            holder.btn_disable.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    itemCheckChanged(v);
                    getSelectedItem();
                }
            });


            return convertView;
        }


        private void itemCheckChanged(View v) {

            // The tag holds the Integer that getView set.
            selectedPosition = (Integer) v.getTag();

        }

        /**
         * Copies the row's UserLogin into disableloginid before starting the request, because
         * SectorLoginDisable reads that field on the background thread.
         */
        public void getSelectedItem() {
            if (selectedPosition != -1) {
                SectorLoginListBean bean = listvalue.get(selectedPosition);
                disableloginid = bean.getUserLogin();
                new DisableLogindetails().execute();

            }
        }

        /**
         * Row views cached in the row's tag.
         */
        private class ViewHolder {
            private TextView sector;
            private TextView name;
            private TextView mobno;
            private ImageView image;
            private Button btn_disable;
        }
    }

    /**
     * Disables the chosen login and reports the reply's message through Disabledialog.
     */
    class DisableLogindetails extends AsyncTask<Void, Void, Void> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(Dashboard.this);
            pd.setMessage("Please wait....");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();
        }

        protected Void doInBackground(Void... params) {
            SectorLoginDisable();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            pd.cancel();
            try {
                // disable_result stays null until a disable request succeeds; while it is null,
                // this throws into the catch.
                if (disable_result.startsWith("null", 0)) {
                    Toast.makeText(Dashboard.this, "No User Information!", Toast.LENGTH_LONG).show();
                    linearwatersupply.setVisibility(View.GONE);
                    linearsewerageseptage.setVisibility(View.GONE);
                    linearstormwaterdrain.setVisibility(View.GONE);
                    linearnonmotorisedurban.setVisibility(View.GONE);
                    linearparkandgreen.setVisibility(View.GONE);
                } else {
                    // Both branches show the same message; IsValid matters only in Disabledialog's
                    // OK handler.
                    if (SectorLoginIsValid.equals("0")) {
                        Disabledialog(SectorLoginErrorMessage);
                    } else {
                        Disabledialog(SectorLoginErrorMessage);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(Dashboard.this, "Server Not Responding!", Toast.LENGTH_LONG).show();
                linearwatersupply.setVisibility(View.GONE);
                linearsewerageseptage.setVisibility(View.GONE);
                linearstormwaterdrain.setVisibility(View.GONE);
                linearnonmotorisedurban.setVisibility(View.GONE);
                linearparkandgreen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Posts the login values, the location codes and the chosen row's UserLogin, then overwrites
     * SectorLoginIsValid and SectorLoginErrorMessage with the reply.
     */
    public void SectorLoginDisable() {
        URL url = null;
        OutputStreamWriter writer = null;
        BufferedReader reader = null;
        HttpURLConnection connections = null;

        try {
            url = new URL(disable_sectorlogin_url);
            if (url.getProtocol().toLowerCase().equals("https")) {
                connections = (HttpsURLConnection) url.openConnection();
            } else {
                connections = (HttpURLConnection) url.openConnection();
            }
            connections.setDoInput(true);
            connections.setDoOutput(true);
            connections.setUseCaches(false);
            connections.setRequestMethod("POST");
            connections.addRequestProperty("Accept", "application/json");
            connections.setRequestProperty("Content-Type", "application/json");
            connections.setRequestProperty("Host", "android.schoolportal.gr");
            connections.connect();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("OTPNumber", shareotpno);
            jsonObject.put("mobileNumber", sharemobno);
            jsonObject.put("loginID", shareloginid);
            jsonObject.put("StateCode", StateCode);
            jsonObject.put("DistrictCode", DistrictCode);
            // disableloginid was set on the UI thread by getSelectedItem just before this task
            // started.
            jsonObject.put("UserLogin", disableloginid);
            jsonObject.put("ULBCode", UlbCode);
            jsonObject.put("IMIENo", shareimieno);
            jsonObject.put("SIMNo", sharesimno);
            writer = new OutputStreamWriter(connections.getOutputStream());
            writer.write(jsonObject.toString());
            writer.flush();
            InputStream inputstream = connections.getInputStream();
            int rc = connections.getResponseCode();
            Log.d("TAG", "Response code: " + rc);
            if (rc == HttpURLConnection.HTTP_OK) {
                reader = new BufferedReader(new InputStreamReader(inputstream));
                String line;
                StringBuffer buff = new StringBuffer();
                while ((line = reader.readLine()) != null) {
                    buff.append(line);
                    Log.d("String Buffer Length:-", String.valueOf(buff.length()));
                    if (buff.length() > Integer.MAX_VALUE) {
                        throw new Exception("received data is too long");
                    }
                }
                disable_result = buff.toString();
            }
        } catch (Exception e) {
            Log.d(TAG, "Exception");
        } finally {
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
        try {
            JSONObject jbj = new JSONObject(disable_result);
            // These fields are shared with the list request, so after this they describe the
            // disable reply.
            SectorLoginIsValid = jbj.getString("IsValid");
            SectorLoginErrorMessage = jbj.getString("ErrorMessage");
        } catch (JSONException e) {
            Log.d(TAG, "JSONException");

        } catch (Exception e) {
            Log.d(TAG, "Exception");
            e.printStackTrace();
        }
    }

    /**
     * On OK with an IsValid of 0, it closes the list dialog and fetches the list again, which
     * builds a fresh list dialog. Any other value only closes the alert.
     */
    public void Disabledialog(String ErrorMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
        builder.setMessage(ErrorMessage);
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (SectorLoginIsValid.equals("0")) {
                    layoutDialog.dismiss();
                    dialog.cancel();
                    // The refresh starts after layoutDialog is dismissed, since
                    // SectorLoginListDialog points layoutDialog at the new dialog.
                    new SectorLogindetails().execute();
                } else {
                    dialog.cancel();

                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
