/*
 * Stand-in for the AMRUT web server that the app posts its JSON to (the URL strings of
 * src/main/res/values/strings.xml). It is a small working replacement on the JDK's HTTP server:
 * logins, sectors and projects come from stubs/seed.json and live in memory, and every answer is
 * worked out from what the app sends. The SMS gateway that would deliver an OTP is not rebuilt:
 * each OTP issued is printed on the console, and tests read it with otpFor.
 *
 * Run alone: mvn -B -q test-compile exec:java -Dexec.mainClass=amrutserver.StandInServer -Dexec.classpathScope=test
 */
package amrutserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	interface Endpoint {
		String answer(JSONObject request) throws JSONException;
	}

	private static final String NO_LOGIN = "Invalid login, please log in again!";

	private final HttpServer http;
	private final JSONArray sectors;
	private final JSONArray logins;
	private final JSONArray projects;
	private final Map<String, JSONArray> photos = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextLoginNo = 1;

	public StandInServer(String seedFile, int port) throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
		sectors = seed.getJSONArray("sectors");
		logins = seed.getJSONArray("logins");
		projects = seed.getJSONArray("projects");
		for (int i = 0; i < logins.length(); i++) {
			logins.getJSONObject(i).put("enabled", true).put("email", "");
		}
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		route("/MobileNoSent", this::sendOtp);
		route("/OTPValidation", this::validateOtp);
		route("/UserDetails", this::userDetails);
		route("/SectorInfo", this::sectorInfo);
		route("/UserProfileSector", this::profileSectors);
		route("/UserProfileCreation", this::createLogin);
		route("/SectorLoginList", this::listLogins);
		route("/DisableSectorLogin", this::disableLogin);
		route("/ProjectList", this::projectList);
		route("/UploadProjectPhoto", this::uploadPhoto);
		route("/ProjectIDDetails", this::projectPhotos);
		http.start();
	}

	public static void main(String[] args) throws Exception {
		new StandInServer("stubs/seed.json", 8080);
		System.out.println("Stand-in server listening on http://localhost:8080/");
	}

	public void stop() {
		http.stop(0);
	}

	/** The OTP last issued to this mobile number, as the SMS would bring it. */
	public synchronized String otpFor(String mobile) {
		JSONObject login = find(logins, "mobile", mobile);
		return login == null ? null : login.optString("otp", null);
	}

	private void route(String path, Endpoint endpoint) {
		http.createContext(path, exchange -> {
			String body;
			try (InputStream in = exchange.getRequestBody()) {
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				in.transferTo(buffer);
				synchronized (this) {
					body = endpoint.answer(new JSONObject(buffer.toString("UTF-8")));
				}
			} catch (JSONException e) {
				body = "null";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	private static JSONObject find(JSONArray items, String key, String value) {
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.optJSONObject(i);
			if (item.optString(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	/** The enabled login that the request's mobile number, login ID and validated OTP belong to. */
	private JSONObject caller(JSONObject request) {
		JSONObject login = find(logins, "mobile", request.optString("mobileNumber"));
		if (login == null || !login.optBoolean("enabled")
				|| !login.optString("loginID").equals(request.optString("loginID"))
				|| !login.has("validOtp") || !login.optString("validOtp").equals(request.optString("OTPNumber"))) {
			return null;
		}
		return login;
	}

	private static String reply(String isValid, String message) throws JSONException {
		return new JSONObject().put("IsValid", isValid).put("ErrorMessage", message).toString();
	}

	private static String otpReply(String resp, String message) throws JSONException {
		return new JSONObject().put("respMessage", resp).put("errMessage", message).toString();
	}

	private String sectorName(String id) {
		return find(sectors, "Sector_Id", id).optString("Sector");
	}

	private String sendOtp(JSONObject request) throws JSONException {
		String mobile = request.optString("mobileNumber");
		JSONObject login = find(logins, "mobile", mobile);
		if (login == null) {
			return otpReply("FALSE", "Mobile number is not registered!");
		}
		if (!login.optBoolean("enabled")) {
			return otpReply("FALSE", "This login is disabled!");
		}
		String otp = String.format("%06d", random.nextInt(1000000));
		login.put("otp", otp);
		System.out.println("OTP " + otp + " sent to " + mobile);
		return otpReply("TRUE", "");
	}

	private String validateOtp(JSONObject request) throws JSONException {
		JSONObject login = find(logins, "mobile", request.optString("mobileNumber"));
		if (login == null || !login.optBoolean("enabled") || !login.has("otp")
				|| !login.optString("otp").equals(request.optString("OTPNumber"))) {
			return otpReply("FALSE", "Invalid OTP!");
		}
		if (!login.optString("loginID").equals(request.optString("loginID"))) {
			return otpReply("FALSE", "Invalid Login ID!");
		}
		login.put("validOtp", login.optString("otp"));
		return otpReply("TRUE", "");
	}

	private String userDetails(JSONObject request) throws JSONException {
		JSONObject login = caller(request);
		if (login == null) {
			return "null";
		}
		return new JSONObject().put("UserName", login.optString("name"))
				.put("UserDesg", login.optString("designation")).put("LoginRole", login.optString("role"))
				.put("StateCode", login.optString("stateCode")).put("StateName", login.optString("stateName"))
				.put("DistrictCode", login.optString("districtCode"))
				.put("DistrictName", login.optString("districtName")).put("UlbCode", login.optString("ulbCode"))
				.put("UlbName", login.optString("ulbName")).put("IsLoginSector", login.optString("isLoginSector"))
				.toString();
	}

	private static JSONObject place(JSONObject login) throws JSONException {
		return new JSONObject().put("StateCode", login.optString("stateCode"))
				.put("StateName", login.optString("stateName")).put("DistrictCode", login.optString("districtCode"))
				.put("DistrictName", login.optString("districtName")).put("ULBCode", login.optString("ulbCode"))
				.put("ULBName", login.optString("ulbName"));
	}

	private String sectorInfo(JSONObject request) throws JSONException {
		JSONObject login = caller(request);
		if (login == null) {
			return "null";
		}
		JSONArray list = new JSONArray();
		JSONArray own = login.getJSONArray("sectors");
		for (int i = 0; i < own.length(); i++) {
			list.put(place(login).put("Sector_Id", own.getString(i)).put("Sector", sectorName(own.getString(i))));
		}
		return list.toString();
	}

	private String profileSectors(JSONObject request) throws JSONException {
		JSONObject login = caller(request);
		if (login == null) {
			return "null";
		}
		JSONArray available = new JSONArray();
		if (login.optString("isLoginSector").equals("1")) {
			JSONArray own = login.getJSONArray("sectors");
			for (int i = 0; i < own.length(); i++) {
				available.put(new JSONObject().put("Sector_Id", own.getString(i)).put("Sector", sectorName(own.getString(i))));
			}
		}
		boolean none = available.length() == 0;
		return place(login).put("IsValid", none ? "1" : "0")
				.put("ErrorMessage", none ? "No sector is available to assign!" : "")
				.put("SectorListAvailable", available).toString();
	}

	private String createLogin(JSONObject request) throws JSONException {
		JSONObject login = caller(request);
		if (login == null) {
			return reply("1", NO_LOGIN);
		}
		String mobile = request.optString("UserMobileNo");
		if (find(logins, "mobile", mobile) != null) {
			return reply("1", "Mobile number " + mobile + " is already registered!");
		}
		JSONArray chosen = new JSONArray();
		for (String id : request.optString("UserSectorList").split(",")) {
			if (!id.trim().isEmpty()) {
				chosen.put(id.trim());
			}
		}
		String loginID = String.format("SEC%04d", nextLoginNo++);
		JSONObject created = new JSONObject(login.toString());
		created.remove("otp");
		created.remove("validOtp");
		logins.put(created.put("mobile", mobile).put("loginID", loginID).put("name", request.optString("UserName"))
				.put("designation", request.optString("UserDesignation")).put("email", request.optString("UserEmailID"))
				.put("role", "Sector").put("isLoginSector", "0").put("sectors", chosen)
				.put("createdBy", login.optString("loginID")).put("enabled", true));
		return reply("0", "Sector login created. Login ID: " + loginID);
	}

	/** The enabled logins that this login made. */
	private List<JSONObject> madeBy(JSONObject login) {
		List<JSONObject> made = new ArrayList<>();
		for (int i = 0; i < logins.length(); i++) {
			JSONObject other = logins.optJSONObject(i);
			if (other.optBoolean("enabled") && other.optString("createdBy").equals(login.optString("loginID"))) {
				made.add(other);
			}
		}
		return made;
	}

	private String listLogins(JSONObject request) throws JSONException {
		JSONObject login = caller(request);
		if (login == null) {
			return "null";
		}
		JSONArray rows = new JSONArray();
		for (JSONObject made : madeBy(login)) {
			StringBuilder names = new StringBuilder();
			JSONArray own = made.getJSONArray("sectors");
			for (int i = 0; i < own.length(); i++) {
				names.append(i == 0 ? "" : ", ").append(sectorName(own.getString(i)));
			}
			rows.put(new JSONObject().put("UserLogin", made.optString("loginID")).put("UserName", made.optString("name"))
					.put("UserDesignation", made.optString("designation")).put("UserMobileNo", made.optString("mobile"))
					.put("UserEmailID", made.optString("email")).put("UserSectorListDesc", names.toString()));
		}
		return new JSONObject().put("IsValid", rows.length() == 0 ? "1" : "0")
				.put("ErrorMessage", rows.length() == 0 ? "No sector login found!" : "")
				.put("loginID", login.optString("loginID")).put("StateCode", login.optString("stateCode"))
				.put("DistrictCode", login.optString("districtCode")).put("ULBCode", login.optString("ulbCode"))
				.put("SectorLogin", rows).toString();
	}

	private String disableLogin(JSONObject request) throws JSONException {
		JSONObject login = caller(request);
		if (login == null) {
			return reply("1", NO_LOGIN);
		}
		for (JSONObject made : madeBy(login)) {
			if (made.optString("loginID").equals(request.optString("UserLogin"))) {
				made.put("enabled", false);
				return reply("0", "Login " + made.optString("loginID") + " is disabled.");
			}
		}
		return reply("1", "No such sector login of yours!");
	}

	private String projectList(JSONObject request) throws JSONException {
		JSONObject login = caller(request);
		if (login == null) {
			return "null";
		}
		JSONArray list = new JSONArray();
		for (int i = 0; i < projects.length(); i++) {
			JSONObject project = projects.getJSONObject(i);
			if (project.optString("ULBCode").equals(login.optString("ulbCode"))
					&& project.optString("Sector_Id").equals(request.optString("Sector_Id"))) {
				list.put(project);
			}
		}
		return list.length() == 0 ? "null" : list.toString();
	}

	private String uploadPhoto(JSONObject request) throws JSONException {
		JSONObject login = caller(request);
		if (login == null) {
			return reply("1", NO_LOGIN);
		}
		JSONObject project = find(projects, "ProjectID", request.optString("ProjectID"));
		if (project == null || !project.optString("ULBCode").equals(login.optString("ulbCode"))) {
			return reply("1", "No such project in your ULB!");
		}
		JSONArray list = photos.computeIfAbsent(project.optString("ProjectID"), id -> new JSONArray());
		String number = String.valueOf(list.length() + 1);
		list.put(new JSONObject().put("ProjectPhotoNo", number)
				.put("ProjectPhotoEntryDate", new SimpleDateFormat("dd/MM/yyyy").format(new Date()))
				.put("ProjectPhoto", request.optString("ProjectPhoto"))
				.put("ProjectPhotoCaption", request.optString("ProjectPhotoCaption"))
				.put("Latitude", request.optString("Latitude")).put("Longitude", request.optString("Longitude")));
		return reply("0", "Photo " + number + " uploaded.");
	}

	private String projectPhotos(JSONObject request) throws JSONException {
		if (caller(request) == null) {
			return "null";
		}
		JSONArray list = photos.get(request.optString("ProjectID"));
		return list == null ? "null" : list.toString();
	}
}
