/*
 * Base class for the server-backed tests. Each test gets a new StandInServer seeded from
 * stubs/seed.json, plus an optional HTTPS relay, and both are stopped afterwards. Screens open
 * only through start, which can rewrite a screen's URL fields before its first requests run. The
 * helpers chain as a user would: enterOtp fills LoginPage, startNext opens whatever the previous
 * screen started, and logIn combines them to reach Dashboard.
 */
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

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the stand-in server on the port of the app's URL strings, and drives the app from
 * LoginPage as a user would. AsyncTasks run their background step at once; idle() delivers
 * their results on the main thread. After useHttps(), screens reach the stand-in over HTTPS; the
 * JDK's TLS then runs without Robolectric's Conscrypt provider in front of it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class StandInTest {
	/**
	 * The seeded users: SECTOR_USER sees tiles 1 to 3 and may create sector logins, PLAIN_USER
	 * sees tiles 4 and 5.
	 */
	static final String SECTOR_USER = "9876543210", SECTOR_USER_ID = "ULB0801";
	static final String PLAIN_USER = "9123456780", PLAIN_USER_ID = "ULB0802";
	StandInServer server;
	Application app;
	String plainAddress;
	HttpsServer relay;

	@Before
	public void startStandIn() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The server listens on the port of the mobile_no_sent URL, so screens reach it only
		// through URLs on that port.
		int port = new URL(app.getString(R.string.mobile_no_sent)).getPort();
		server = new StandInServer("stubs/seed.json", port);
		plainAddress = "http://localhost:" + port;
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Granting phone state up front lets LoginPage set up its buttons without the permission
		// prompt.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	@After
	public void stopStandIn() {
		server.stop();
		if (relay != null) {
			relay.stop(0);
		}
	}

	/** Puts an HTTPS front, on a new self-signed localhost certificate that this JVM trusts, before the stand-in. */
	void useHttps() throws Exception {
		// keytool from the running JDK writes a self-signed RSA key for CN=localhost, with a
		// matching DNS name, under the same password as the array below.
		Path store = Files.createTempDirectory("tls").resolve("localhost.p12");
		char[] password = "standin".toCharArray();
		new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-dname", "CN=localhost", "-ext", "san=dns:localhost", "-keystore", store.toString(), "-storepass", "standin")
				.inheritIO().start().waitFor();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(store)) {
			keys.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX");
		// The same store supplies both key and trust material, so the generated certificate is
		// trusted.
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		// A process-wide default: every HttpsURLConnection opened afterwards in this JVM uses this
		// context.
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		// Port 0 takes a free port, which pointAtRelay reads back.
		relay = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
		relay.setHttpsConfigurator(new HttpsConfigurator(tls));
		relay.createContext("/", exchange -> {
			// Forwards each request to the plain server with the same path and query, copying only
			// the body; setDoOutput makes the forwarded request a POST, like the app's own.
			HttpURLConnection plain = (HttpURLConnection) new URL(plainAddress + exchange.getRequestURI()).openConnection();
			plain.setDoOutput(true);
			try (InputStream in = exchange.getRequestBody(); OutputStream out = plain.getOutputStream()) {
				in.transferTo(out);
			}
			byte[] reply = plain.getInputStream().readAllBytes();
			// Passes back the plain server's status and body; getInputStream throws for an error
			// status, so only successful replies are relayed.
			exchange.sendResponseHeaders(plain.getResponseCode(), reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		relay.start();
	}

	/**
	 * Starts a screen as setup() does. After useHttps(), its URL strings are pointed at the HTTPS
	 * front before the requests that its onCreate starts run.
	 */
	<T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
		// Tasks started during create are queued instead of run, so their URL fields can be
		// rewritten first.
		List<Runnable> held = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		ActivityController<T> screen = Robolectric.buildActivity(type, intent).create();
		if (relay != null) {
			pointAtRelay(screen.get());
		}
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// After this switch, later tasks run at once; the queued ones run now, before start and
		// resume, as they would have inside create.
		held.forEach(Runnable::run);
		screen.start().postCreate(null).resume().visible();
		idle();
		return screen;
	}

	private void pointAtRelay(Activity screen) {
		try {
			// Scans only fields declared on the screen's own class and changes only strings that
			// begin with plainAddress. The http prefix on the server's port becomes https on the
			// relay's port, and the path is kept.
			for (Field field : screen.getClass().getDeclaredFields()) {
				field.setAccessible(true);
				Object value = field.get(screen);
				if (value instanceof String && ((String) value).startsWith(plainAddress)) {
					field.set(screen, ((String) value).replace(plainAddress,
							"https://localhost:" + relay.getAddress().getPort()));
				}
			}
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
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
		// Idling after the press lets the button's work, such as finishing the screen, run before
		// the caller checks.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(alert).getMessage().toString();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		return message;
	}

	LoginPage startLoginPage() {
		return start(LoginPage.class, null).get();
	}

	/** Asks for an OTP and enters it with the login ID on LoginPage. */
	LoginPage enterOtp(String mobile, String loginId) {
		LoginPage page = startLoginPage();
		type(page.findViewById(R.id.editmobno), mobile);
		click(page.findViewById(R.id.buttsubmit));
		type(page.findViewById(R.id.editotpno), server.otpFor(mobile));
		// The login ID is typed in lower case, yet LoginTest expects the stored ID in its original
		// case.
		type(page.findViewById(R.id.editloginid), loginId.toLowerCase());
		click(page.findViewById(R.id.buttsubmitOTP));
		return page;
	}

	/** Opens the activity that the given one started. */
	<T extends Activity> ActivityController<T> startNext(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Fails if the screen started something else. The started Intent is reused so its extras
		// reach the new screen.
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return start(expected, next);
	}

	/** Logs in and opens the Dashboard that LoginPage starts. */
	Dashboard logIn(String mobile, String loginId) {
		return startNext(enterOtp(mobile, loginId), Dashboard.class).get();
	}
}
