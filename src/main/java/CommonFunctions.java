/*
 * Holds the account list and current account shared by the account windows, and stores them with
 * the main frame's saved numbers in one text file. The file has one line per account as
 * userName,password,userId, then a line reading numbers, then one saved number per line.
 * initAccounts reads it and saveAccounts rewrites all of it; both find it through
 * getAccountsFilePath, which computes the location once and caches it.
 */
import java.awt.Window;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

public class CommonFunctions {
	
	public static Vector<AccountInfo> accounts = new Vector<AccountInfo>(10);
	public static AccountInfo CURRENT_ACCOUNT = null;
	
	private static String NUM_STR = "numbers";
	private static String dataFilePath = null;
	private static BufferedReader dataFileInput = null;
	private static BufferedWriter dataFileOutput = null;

	public static void hideAndDispose(Window w) {
		w.setVisible(false);
		w.dispose();
	}

	public static boolean validatePhoneNumber(String number) {
		try {
			// parseLong rejects null and non-numeric text; the regex then rejects signs and wrong
			// lengths, e.g. "12345" and "+123456789" both parse but fail.
			Long.parseLong(number);
		} catch (Exception e) {
			return false;
		}
		if (!number.matches("[0-9]{10}"))
			return false;
		return true;
	}

	public static void initAccounts(Way2sms frame) {
		getAccountsFilePath();
		try {
			dataFileInput = new BufferedReader(new FileReader(dataFilePath));
		} catch (FileNotFoundException ex) {
			// File not found as of now, so there aren't any previous accounts
			return;
		}
		try {
			String line;
			while ((line = dataFileInput.readLine()) != null) {
				if (line.equals(CommonFunctions.NUM_STR))
					break;
				// The user id is taken after the last comma and the user name before the first, so
				// a password may hold commas: "1234567890,pa,ss,42" gives password "pa,ss" and
				// user id 42.
				int last = line.lastIndexOf(',');
				String[] account = line.substring(0, last).split(",", 2);
				accounts.add(new AccountInfo(account[0], account[1], line.substring(last + 1)));
			}
			// Lines after the marker fill the parent frame's number list. Accounts are appended
			// without clearing the list first.
			if (CommonFunctions.NUM_STR.equals(line)) {
				while ((line = dataFileInput.readLine()) != null)
					frame.getNumber().addItem(line);
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(frame, "Could not read data!",
					"Read Error", JOptionPane.WARNING_MESSAGE);
		} finally {
			try {
				dataFileInput.close();
			} catch (IOException ignore) {
			}
		}
		// Also runs after a read error, so accounts parsed before it still load and the first
		// becomes current.
		if (accounts.size() > 0)
			CURRENT_ACCOUNT = accounts.get(0);
	}

	public static void saveAccounts(Way2sms frame) {
		try {
			// FileWriter truncates the file on open; if opening fails a warning is shown and
			// nothing is written.
			dataFileOutput = new BufferedWriter(new FileWriter(
					getAccountsFilePath()));
			// Clears read and write for everyone, then grants them to the owner alone; the order
			// matters, since the owner-only calls leave others' access as it was.
			restrictToOwner(new File(getAccountsFilePath()));
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(null,
					"Could not save data! Make sure you have write permissions for "+getAccountsFilePath(),
					"Save Error", JOptionPane.WARNING_MESSAGE);
			try {
				dataFileOutput.close();
			} catch (Exception ignore) {}
			return;
		}
		int accountsSize = accounts.size();
		int numbersSize = frame.getNumber().getItemCount();
		try {
			for (int i = 0; i < accountsSize; i++) {
				AccountInfo acc = accounts.get(i);
				dataFileOutput.write(acc.userName + "," + acc.password + ","
						+ acc.userId + "\n");
			}
			dataFileOutput.write(CommonFunctions.NUM_STR + "\n");
			for (int i = 0; i < numbersSize; i++)
				dataFileOutput.write(frame.getNumber().getItemAt(i) + "\n");
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(null,
					"Could not save data! Make sure you have write permissions for "+getAccountsFilePath(),
					"Save Error", JOptionPane.WARNING_MESSAGE);
		} finally {
			try {
				dataFileOutput.close();
			} catch (IOException ignore) {
			}
		}
	}
	
	private static void restrictToOwner(File file) {
		file.setReadable(false, false);
		file.setReadable(true, true);
		file.setWritable(false, false);
		file.setWritable(true, true);
	}

	public static String getAccountsFilePath() {
		if (dataFilePath == null) {
			JFileChooser chooser = new JFileChooser();
			FileSystemView fileSystemView = chooser.getFileSystemView();
			dataFilePath = fileSystemView.getDefaultDirectory()
					.getAbsolutePath()
					+ "/way2sms.data";
		}
		return dataFilePath;
	}
	
	public static void handleException(MessageHandlerException e) {
		switch (e.code) {
			case CONNECTION_ERROR:
				JOptionPane.showMessageDialog(null,
						"There was an error in connecting to Way2sms. "
							+ "Please check your internet connection",
						"Connection Error", JOptionPane.WARNING_MESSAGE);
				break;
			case BACKEND_ERROR:
				JOptionPane.showMessageDialog(null,
						"Way2Sms server is down. Please try after sometime",
						"Server Down", JOptionPane.WARNING_MESSAGE);
				break;
			case LOGIN_FAILURE:
				JOptionPane
						.showMessageDialog(null,
								"The login credentials you supplied seem to be incorrect. Please enter valid credentials",
								"Login Failure", JOptionPane.WARNING_MESSAGE);
				break;
			// INTERNAL_FAILURE and COOKIE_EXPIRED have no case of their own and get this general
			// message.
			default:
				JOptionPane
						.showMessageDialog(null,
								"There was an error in sending the message. Please send a bug report to bugreport@mail.example",
								"Application Error", JOptionPane.WARNING_MESSAGE);
				break;
		}
	}

}
