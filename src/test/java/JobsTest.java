/*
 * Drives the program's Swing windows through whole user jobs against a local SmsServer, started
 * once for the class on a free port, with MessageSender pointed at it through the sms.server
 * property. Before each test the static account list is emptied and the accounts data file
 * deleted. start then optionally writes a fresh data file and builds the main Way2sms frame on the
 * event thread. Clicks and key events are queued on the event thread and results are polled with
 * waitUntil, so a modal dialog opening does not block the test. After each test every window is
 * disposed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * One test a job, driving the program's own windows as a user does, against the SMS service
 * stand-in started in this JVM.
 */
public class JobsTest {

	private static final String USER = "9876543210";
	private static final String OTHER = "9123456780";
	private static HttpServer server;
	private static Path outbox;
	private static String userId;
	private Way2sms frame;

	@BeforeClass
	public static void startStandIn() throws Exception {
		// One outbox for the whole class, so tests that send must count its lines relative to what
		// earlier tests left.
		outbox = Files.createTempFile("outbox", ".txt");
		server = SmsServer.start(0, Path.of("stubs/accounts.txt"), outbox);
		// Port 0 lets the server pick a free port; MessageSender reads this property on every
		// post, so all later calls reach this server.
		System.setProperty("sms.server", "http://localhost:" + server.getAddress().getPort());
		// The server derives the user id from the user name alone, so this id matches the data
		// lines written below and stays valid after any re-login.
		userId = MessageSender.getUserId(USER, "secret1");
		Files.createDirectories(Path.of(System.getProperty("user.home")));
	}

	@AfterClass
	public static void stopStandIn() {
		server.stop(0);
	}

	@Before
	public void reset() throws Exception {
		// CommonFunctions keeps accounts in static fields, so state from the previous test would
		// leak without this reset.
		CommonFunctions.accounts.clear();
		CommonFunctions.CURRENT_ACCOUNT = null;
		Files.deleteIfExists(dataFile());
	}

	@After
	public void closeWindows() throws Exception {
		// Disposing every window keeps the next test's waitFor from finding a dialog or frame left
		// over from this one.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
		});
	}

	@Test
	public void startLoadsAccountsAndNumbersInSavedOrder() throws Exception {
		// The second account's password holds a comma; the assertions expect it read back whole,
		// with only the text after the last comma taken as the user id.
		start(USER + ",secret1," + userId + "\n" + OTHER + ",sec,ret2,id2\nnumbers\n9000000002\n9000000001\n");
		assertEquals(USER, frame.accountLabel.getText());
		assertEquals("sec,ret2", CommonFunctions.accounts.get(1).password);
		assertEquals("id2", CommonFunctions.accounts.get(1).userId);
		JComboBox<?> number = frame.getNumber();
		assertEquals(2, number.getItemCount());
		assertEquals("9000000002", number.getItemAt(0));
		assertEquals("9000000001", number.getItemAt(1));
		// Two items, yet the shown selection is "Phone Number", so that text is not one of the
		// saved numbers.
		assertEquals("Phone Number", number.getSelectedItem());
	}

	@Test
	public void addAccountIsVerifiedByTheService() throws Exception {
		start(null);
		AccountsTableFrame accounts = openAccounts();
		click(accounts, "Add");
		AddAccountDialog add = waitFor(AddAccountDialog.class, null);
		// A wrong password makes the server answer 403, which the test expects to surface as a
		// "Login Failure" dialog, with nothing kept or saved.
		fillAccount(add, USER, "wrong");
		click(add, "Add");
		click(waitFor(Dialog.class, "Login Failure"), "OK");
		assertTrue(CommonFunctions.accounts.isEmpty());
		assertFalse(Files.exists(dataFile()));

		fillAccount(add, USER, "secret1");
		click(add, "Add");
		waitUntil(() -> USER.equals(frame.accountLabel.getText()));
		assertEquals(USER, CommonFunctions.CURRENT_ACCOUNT.userName);
		assertEquals(USER, all(accounts, JTable.class).get(0).getValueAt(0, 0));
		// The saved file holds one "userName,password,userId" line per account, then a "numbers"
		// line and one number per line.
		assertEquals(USER + ",secret1," + userId + "\nnumbers\n", data());
	}

	@Test
	public void editChangesThePassword() throws Exception {
		start(USER + ",secret1," + userId + "\nnumbers\n");
		AccountsTableFrame accounts = openAccounts();
		selectRow(accounts, 0);
		click(accounts, "Edit");
		EditAccountDialog edit = waitFor(EditAccountDialog.class, null);
		SwingUtilities.invokeAndWait(() -> all(edit, JPasswordField.class).get(0).setText("newpass"));
		click(edit, "Change");
		// The data file is polled because the save may finish after the click returns.
		waitUntil(() -> data().equals(USER + ",newpass," + userId + "\nnumbers\n"));
	}

	@Test
	public void removingTheCurrentAccountMakesTheFirstLeftCurrent() throws Exception {
		// Row 0 is the current account; once it is removed, the only account left must become
		// current.
		clickOnRowMakingOtherCurrent(0, "Remove");
		assertEquals(OTHER + ",secret2,id2\nnumbers\n", data());
	}

	@Test
	public void switchToMakesTheSelectedAccountCurrent() throws Exception {
		AccountsTableFrame accounts = clickOnRowMakingOtherCurrent(1, "Switch To");
		waitUntil(() -> !accounts.isShowing());
	}

	@Test
	public void composeCountsAndLimitsTheMessage() throws Exception {
		start(null);
		JTextArea message = all(frame, JTextArea.class).get(0);
		JLabel counter = all(frame, JLabel.class).stream()
				.filter(label -> "Remaining Characters".equals(label.getToolTipText())).findFirst().get();
		type(message, "Hello");
		// 160 minus the 5 typed characters gives 155.
		waitUntil(() -> "155".equals(counter.getText()));

		// setText sends no key events, so the 200-character text is only checked once the next key
		// is typed.
		SwingUtilities.invokeAndWait(() -> message.setText("x".repeat(160) + "z".repeat(40)));
		type(message, "y");
		click(waitFor(Dialog.class, "Characters exceeded"), "OK");
		// After the warning the text is cut back to its first 160 characters, leaving 0 remaining.
		waitUntil(() -> message.getText().equals("x".repeat(160)) && "0".equals(counter.getText()));

		click(frame, "Clear");
		waitUntil(() -> message.getText().isEmpty() && "160".equals(counter.getText()));
	}

	@Test
	public void sendDeliversTheMessageAndKeepsTheNumber() throws Exception {
		start(USER + ",secret1," + userId + "\nnumbers\n");
		JTextArea message = all(frame, JTextArea.class).get(0);
		// Counted before sending, because earlier tests in the class may already have written
		// lines.
		int sent = Files.readAllLines(outbox).size();
		SwingUtilities.invokeAndWait(() -> {
			frame.getNumber().setSelectedItem("9000000001");
			message.setText("Hi, there");
		});
		click(frame, "Send");
		waitUntil(() -> outbox().contains(USER + ",9000000001,Hi, there"));
		waitUntil(() -> message.getText().isEmpty());
		// The number just used moves to the front of the list and is saved after the "numbers"
		// line.
		assertEquals("9000000001", frame.getNumber().getItemAt(0));
		waitUntil(() -> data().endsWith("numbers\n9000000001\n"));

		SwingUtilities.invokeAndWait(() -> {
			frame.getNumber().setSelectedItem("9000000002");
			message.setText("By Enter");
		});
		// Enter is pressed on the message area rather than the Send button, so this checks the key
		// path to sending.
		SwingUtilities.invokeLater(() -> message.dispatchEvent(new KeyEvent(message, KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
		waitUntil(() -> outbox().contains(USER + ",9000000002,By Enter"));
		waitUntil(() -> data().endsWith("numbers\n9000000002\n9000000001\n"));

		click(frame, "Send");
		click(waitFor(Dialog.class, "Blank message area"), "OK");
		// The blank message must not be sent, so exactly the two earlier sends were added.
		assertEquals(sent + 2, Files.readAllLines(outbox).size());
	}

	/**
	 * The file is written before the frame is built so that the frame finds it when it starts.
	 */
	private void start(String data) throws Exception {
		if (data != null)
			Files.writeString(dataFile(), data);
		SwingUtilities.invokeAndWait(() -> {
			frame = new Way2sms();
			frame.setVisible(true);
		});
	}

	/**
	 * Starts with two accounts, clicks the button with a row selected in the Accounts window and
	 * waits until the other account is current.
	 */
	private AccountsTableFrame clickOnRowMakingOtherCurrent(int row, String button) throws Exception {
		start(USER + ",secret1," + userId + "\n" + OTHER + ",secret2,id2\nnumbers\n");
		AccountsTableFrame accounts = openAccounts();
		selectRow(accounts, row);
		click(accounts, button);
		waitUntil(() -> OTHER.equals(frame.accountLabel.getText()));
		assertEquals(OTHER, CommonFunctions.CURRENT_ACCOUNT.userName);
		return accounts;
	}

	private AccountsTableFrame openAccounts() throws Exception {
		click(frame, "Accounts");
		return waitFor(AccountsTableFrame.class, null);
	}

	private static void fillAccount(AddAccountDialog dialog, String userName, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			all(dialog, JTextField.class).get(0).setText(userName);
			all(dialog, JPasswordField.class).get(0).setText(password);
		});
	}

	private static void selectRow(AccountsTableFrame accounts, int row) throws Exception {
		SwingUtilities.invokeAndWait(() -> all(accounts, JTable.class).get(0).setRowSelectionInterval(row, row));
	}

	/**
	 * Types each character as a key typed, then released, like a keyboard.
	 */
	private static void type(JTextArea area, String text) {
		// Each character gets its own invokeLater, so the events run in order but after this
		// method returns; callers check the effects with waitUntil.
		for (char c : text.toCharArray())
			SwingUtilities.invokeLater(() -> {
				long now = System.currentTimeMillis();
				area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_TYPED, now, 0, KeyEvent.VK_UNDEFINED, c));
				area.dispatchEvent(new KeyEvent(area, KeyEvent.KEY_RELEASED, now, 0, KeyEvent.VK_UNDEFINED, c));
			});
	}

	/**
	 * Clicks the button later on the event thread, so that a modal dialog it opens does not block
	 * the test.
	 */
	private static void click(Container root, String text) {
		// Matches on the exact button text; get throws when no such button exists.
		AbstractButton button = all(root, AbstractButton.class).stream().filter(b -> text.equals(b.getText()))
				.findFirst().get();
		// doClick runs later on the event thread, so a modal dialog it opens does not block the
		// test thread.
		SwingUtilities.invokeLater(button::doClick);
	}

	private static <T extends Window> T waitFor(Class<T> type, String title) throws Exception {
		List<T> found = new ArrayList<T>();
		waitUntil(() -> {
			for (Window window : Window.getWindows())
				if (type.isInstance(window) && window.isShowing()
						&& (title == null || title.equals(((Dialog) window).getTitle())))
					return found.add(type.cast(window));
			return false;
		});
		return found.get(0);
	}

	private static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth-first in component order, so get(0) is the first matching component in the tree.
		for (Component child : root.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	private static void waitUntil(BooleanSupplier condition) throws Exception {
		// Polls up to 200 times, 50 ms apart, which is about 10 seconds, then asserts one last
		// check.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	private static Path dataFile() {
		return Path.of(CommonFunctions.getAccountsFilePath());
	}

	private static String data() {
		try {
			return Files.readString(dataFile());
		} catch (Exception e) {
			return "";
		}
	}

	private static List<String> outbox() {
		try {
			return Files.readAllLines(outbox);
		} catch (Exception e) {
			// A missing outbox reads as no lines, so polling does not fail on it.
			return List.of();
		}
	}
}
