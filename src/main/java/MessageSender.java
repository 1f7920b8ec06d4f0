import java.io.IOException;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of the SMS web service at the address in the system property sms.server. The session
 * cookie of the last login is kept for the sends that follow it.
 */
public class MessageSender {

	/**
	 * Shared by every call, so the session cookie from /login goes with later /send posts; there
	 * is one session per JVM, whichever account logged in last.
	 */
	private static final CookieManager cookies = new CookieManager();

	/**
	 * Logs in and returns the account's user id.
	 */
	public static String getUserId(String userName, String password) throws MessageHandlerException {
		return post("/login", 403, MessageHandlerException.ErrorCode.LOGIN_FAILURE, "username", userName,
				"password", password);
	}

	/**
	 * Sends the message; when the service no longer knows the session, logs in again and sends
	 * once more.
	 */
	public static void send(String userName, String password, String userId, String number, String message)
			throws MessageHandlerException {
		try {
			post("/send", 401, MessageHandlerException.ErrorCode.COOKIE_EXPIRED, "userId", userId, "number", number,
					"message", message);
		} catch (MessageHandlerException e) {
			// Only an expired session gets a retry; connection, backend and other failures reach
			// the caller unchanged.
			if (e.code != MessageHandlerException.ErrorCode.COOKIE_EXPIRED)
				throw e;
			// This replaces the session cookie; the returned id is dropped and the old userId is
			// sent again. A second 401 reaches the caller as COOKIE_EXPIRED.
			getUserId(userName, password);
			post("/send", 401, MessageHandlerException.ErrorCode.COOKIE_EXPIRED, "userId", userId, "number", number,
					"message", message);
		}
	}

	/**
	 * Posts the form fields (name, value, name, value, ...) and returns the body of a 200 answer.
	 */
	private static String post(String path, int refusedStatus, MessageHandlerException.ErrorCode refusedCode,
			String... fields) throws MessageHandlerException {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			if (i > 0)
				form.append('&');
			// Only values are encoded, so names must be plain; "Hi, there" goes as "Hi%2C+there".
			form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}
		int status;
		String body;
		try {
			URI uri = URI.create(System.getProperty("sms.server", "http://localhost:8080") + path);
			HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// HttpURLConnection uses only the default CookieHandler, so cookies from this private
			// manager are copied onto the request here.
			cookies.get(uri, connection.getRequestProperties()).forEach((name, values) -> {
				for (String value : values)
					connection.addRequestProperty(name, value);
			});
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			status = connection.getResponseCode();
			// Stored whatever the status, so a cookie set by any answer replaces the old one.
			cookies.put(uri, connection.getHeaderFields());
			// Only a 200 body is read; otherwise body stays null and is never used.
			body = status == 200 ? new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
					: null;
			connection.disconnect();
		} catch (IOException e) {
			throw new MessageHandlerException(MessageHandlerException.ErrorCode.CONNECTION_ERROR);
		}
		if (status == 200)
			return body.trim();
		if (status == refusedStatus)
			throw new MessageHandlerException(refusedCode);
		if (status >= 500)
			throw new MessageHandlerException(MessageHandlerException.ErrorCode.BACKEND_ERROR);
		// Any other status, such as 400, ends up here.
		throw new MessageHandlerException(MessageHandlerException.ErrorCode.INTERNAL_FAILURE);
	}
}
