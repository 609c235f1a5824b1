package in.nic.amrut;

import android.app.Activity;

public class UploadPhoto extends Activity {
}
