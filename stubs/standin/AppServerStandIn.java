// Stands in for the app's own server (https://server.example/sozial_connect/users/*.json: login,
// register, reset_password, logout, update_profile), answering form posts from in-memory accounts in
// the envelope {"response":{"code":..,"message":"..","message_ger":".."}} with the user under
// response.user.
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's server. Every answer is HTTP 200; the envelope's code says whether it worked (200) or
 * not (400 bad input, 401 wrong password, 404 unknown account, 409 email taken).
 */
public final class AppServerStandIn {

	private static final String PREFIX = "/sozial_connect/users/";

	private static final class Account {
		int id;
		String email;
		String password;
		String name;
		String mobile;
		String createdOn;
	}

	private final List<Account> accounts = new ArrayList<Account>();

	AppServerStandIn() {
	}

	/** An account; returns its id. */
	public synchronized int addAccount(String email, String password, String name, String mobile) {
		Account account = new Account();
		account.id = accounts.size() + 1;
		account.email = email;
		account.password = password;
		account.name = name;
		account.mobile = mobile == null ? "" : mobile;
		account.createdOn = StandIn.format("yyyy-MM-dd HH:mm:ss", StandIn.seedTime());
		accounts.add(account);
		return account.id;
	}

	synchronized void load(JsonObject section) {
		for (JsonObject item : StandIn.items(section, "accounts")) {
			addAccount(StandIn.string(item, "email"), StandIn.string(item, "password"), StandIn.string(item, "name"),
					StandIn.string(item, "mobile"));
		}
	}

	synchronized void handle(StandIn.Req req) throws IOException {
		if (!req.path.startsWith(PREFIX) || !req.path.endsWith(".json")) {
			return;
		}
		String call = req.path.substring(PREFIX.length(), req.path.length() - ".json".length());
		String email = req.param("email") == null ? "" : req.param("email").trim();
		switch (call) {
		case "login":
			Account account = byEmail(email);
			if (account == null || !account.password.equals(req.param("password"))) {
				answer(req, 401, "Invalid email or password.", "Ungültige E-Mail-Adresse oder falsches Passwort.", null);
			} else {
				answer(req, 200, "Logged in successfully.", "Erfolgreich angemeldet.", account);
			}
			break;
		case "register":
			String name = trimmed(req.param("name"));
			String password = req.param("password");
			if (email.isEmpty() || !email.contains("@") || name.isEmpty() || password == null || password.isEmpty()) {
				answer(req, 400, "Please enter your name, a valid email address and a password.",
						"Bitte gib deinen Namen, eine gültige E-Mail-Adresse und ein Passwort ein.", null);
			} else if (byEmail(email) != null) {
				answer(req, 409, "This email address is already registered.",
						"Diese E-Mail-Adresse ist bereits registriert.", null);
			} else {
				int id = addAccount(email, password, name, trimmed(req.param("mobile")));
				answer(req, 200, "Your account has been created. We have sent a verification link to " + email + ".",
						"Dein Konto wurde erstellt. Wir haben einen Bestätigungslink an " + email + " geschickt.",
						accounts.get(id - 1));
			}
			break;
		case "reset_password":
			if (byEmail(email) == null) {
				answer(req, 404, "No account found with this email address.",
						"Zu dieser E-Mail-Adresse gibt es kein Konto.", null);
			} else {
				answer(req, 200, "We have sent a link to reset your password to " + email + ".",
						"Wir haben dir einen Link zum Zurücksetzen deines Passworts an " + email + " geschickt.", null);
			}
			break;
		case "logout":
			if (req.param("user_id") != null && byId(req.param("user_id")) == null) {
				answer(req, 404, "Unknown user.", "Unbekannter Benutzer.", null);
			} else {
				answer(req, 200, "Logged out successfully.", "Erfolgreich abgemeldet.", null);
			}
			break;
		case "update_profile":
			Account user = byId(req.param("user_id"));
			String newName = trimmed(req.param("name"));
			String mobile = trimmed(req.param("mobile"));
			if (user == null) {
				answer(req, 404, "Unknown user.", "Unbekannter Benutzer.", null);
			} else if (newName.isEmpty()) {
				answer(req, 400, "Please enter your name.", "Bitte gib deinen Namen ein.", null);
			} else if (mobile.length() > 13) {
				answer(req, 400, "Please enter a valid mobile number.", "Bitte gib eine gültige Handynummer ein.", null);
			} else {
				user.name = newName;
				user.mobile = mobile;
				answer(req, 200, "Your profile has been updated.", "Dein Profil wurde aktualisiert.", user);
			}
			break;
		default:
			break;
		}
	}

	private void answer(StandIn.Req req, int code, String message, String german, Account account) throws IOException {
		JsonObject response = StandIn.obj("code", code, "message", message, "message_ger", german);
		if (account != null) {
			response.add("user", StandIn.obj("id", account.id, "name", account.name, "email", account.email, "mobile",
					account.mobile, "status", "1", "created_on", account.createdOn));
		}
		req.json(200, StandIn.obj("response", response));
	}

	private Account byEmail(String email) {
		for (Account account : accounts) {
			if (account.email.equalsIgnoreCase(email)) {
				return account;
			}
		}
		return null;
	}

	private Account byId(String id) {
		for (Account account : accounts) {
			if (String.valueOf(account.id).equals(id == null ? null : id.trim())) {
				return account;
			}
		}
		return null;
	}

	private static String trimmed(String value) {
		return value == null ? "" : value.trim();
	}
}
