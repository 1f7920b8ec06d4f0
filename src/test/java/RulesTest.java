/*
 * Checks the phone number rule and how MessageSender turns the local SmsServer's answers, and its
 * absence, into error codes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The rules that the jobs rest on: phone number checks and the answers of the SMS service client.
 */
public class RulesTest {

	private static final String USER = "9876543210";

	@Test
	public void phoneNumberIsExactlyTenDigits() {
		// Exactly ten characters, all digits: a letter, nine digits or eleven digits fail.
		assertTrue(CommonFunctions.validatePhoneNumber("9000000001"));
		assertFalse(CommonFunctions.validatePhoneNumber("90000000a1"));
		assertFalse(CommonFunctions.validatePhoneNumber("900000001"));
		assertFalse(CommonFunctions.validatePhoneNumber("90000000011"));
	}

	@Test
	public void senderFailsClearlyAndLogsInAgainWhenTheSessionIsForgotten() throws Exception {
		Path accounts = Path.of("stubs/accounts.txt");
		Path outbox = Files.createTempFile("outbox", ".txt");
		HttpServer server = SmsServer.start(0, accounts, outbox);
		int port = server.getAddress().getPort();
		System.setProperty("sms.server", "http://localhost:" + port);
		try {
			// An unknown account gets 403 from /login, which maps to LOGIN_FAILURE.
			MessageSender.getUserId("9999999999", "secret1");
			fail();
		} catch (MessageHandlerException e) {
			assertEquals(MessageHandlerException.ErrorCode.LOGIN_FAILURE, e.code);
		}
		String userId = MessageSender.getUserId(USER, "secret1");
		server.stop(0);
		try {
			// With the server stopped the connection fails with an IOException, reported as
			// CONNECTION_ERROR.
			MessageSender.send(USER, "secret1", userId, "9000000001", "lost");
			fail();
		} catch (MessageHandlerException e) {
			assertEquals(MessageHandlerException.ErrorCode.CONNECTION_ERROR, e.code);
		}
		server = SmsServer.start(port, accounts, outbox);
		try {
			// The restarted server has no sessions, so the first post gets 401; send then logs in
			// again and retries, and the old userId still matches because it is derived from the
			// user name.
			MessageSender.send(USER, "secret1", userId, "9000000001", "after restart\nsecond line");
		} finally {
			server.stop(0);
		}
		// The newline is form-encoded by MessageSender and written raw by the server, so the fresh
		// outbox holds two lines.
		assertEquals(List.of(USER + ",9000000001,after restart", "second line"), Files.readAllLines(outbox));
	}
}
