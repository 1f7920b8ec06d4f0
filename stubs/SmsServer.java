/*
 * Stand-in of the SMS web service, which can't be had here: a small working server for trying and
 * testing the program. It answers the two calls that MessageSender makes:
 *   POST /login (username, password): 200 with the account's user id and a new session cookie,
 *        403 for an unknown account or a wrong password;
 *   POST /send (userId, number, message) with the session cookie: 200 after it appends the line
 *        "from,to,message" to the outbox file and prints it, 401 when the session is unknown or
 *        belongs to another user.
 * Accounts come from a file of "userName,password" lines; sessions live in memory.
 * Start: java stubs/SmsServer.java [port] [accounts file] [outbox file]
 */
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SmsServer {

	private static final String SESSION = "session=";

	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
	private final Path outbox;

	private SmsServer(Path accounts, Path outbox) throws IOException {
		for (String line : Files.readAllLines(accounts)) {
			String[] account = line.split(",", 2);
			if (account.length == 2)
				passwords.put(account[0], account[1]);
		}
		this.outbox = outbox;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				Path.of(args.length > 1 ? args[1] : "stubs/accounts.txt"),
				Path.of(args.length > 2 ? args[2] : "outbox.txt"));
		System.out.println("SMS service stand-in on port " + server.getAddress().getPort());
	}

	/**
	 * Starts the stand-in on the port (0: a free one) of this machine's loopback address.
	 */
	public static HttpServer start(int port, Path accounts, Path outbox) throws IOException {
		SmsServer sms = new SmsServer(accounts, outbox);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/login", exchange -> sms.answer(exchange, true));
		server.createContext("/send", exchange -> sms.answer(exchange, false));
		server.start();
		return server;
	}

	private void answer(HttpExchange exchange, boolean login) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2)
				form.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
		}
		int status = login ? login(exchange, form) : send(exchange, form);
		String body = status == 200 && login ? userId(form.get("username")) : "";
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private int login(HttpExchange exchange, Map<String, String> form) {
		String password = passwords.get(form.get("username"));
		if (!"POST".equals(exchange.getRequestMethod()) || password == null || !password.equals(form.get("password")))
			return 403;
		String session = UUID.randomUUID().toString();
		sessions.put(session, form.get("username"));
		exchange.getResponseHeaders().add("Set-Cookie", SESSION + session + "; Path=/");
		return 200;
	}

	private int send(HttpExchange exchange, Map<String, String> form) throws IOException {
		String userName = null;
		for (String cookie : exchange.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String part : cookie.split(";"))
				if (part.trim().startsWith(SESSION))
					userName = sessions.get(part.trim().substring(SESSION.length()));
		if (userName == null || !userId(userName).equals(form.get("userId")))
			return 401;
		if (!"POST".equals(exchange.getRequestMethod()) || form.get("number") == null || form.get("message") == null)
			return 400;
		String line = userName + "," + form.get("number") + "," + form.get("message");
		synchronized (this) {
			Files.writeString(outbox, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE,
					StandardOpenOption.APPEND);
		}
		System.out.println(line);
		return 200;
	}

	/**
	 * The user id of an account: the same for a user name at every start.
	 */
	private static String userId(String userName) {
		return UUID.nameUUIDFromBytes(userName.getBytes(StandardCharsets.UTF_8)).toString().substring(0, 8);
	}
}
