/*
 * Shows the shared account list in a one-column table and lets the user add an account, change its
 * password, remove accounts or make one current. Add, edit and remove change
 * CommonFunctions.accounts and then rewrite the data file through saveAccounts, while changes to
 * CommonFunctions.CURRENT_ACCOUNT are mirrored onto the parent frame's accountLabel. Add and edit
 * open modal dialogs and read their public result fields once setVisible returns.
 */
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class AccountsTableFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	/**
	 * Parent window, passed to saveAccounts (which also writes its number list) and used to update
	 * its account label.
	 */
	private final Way2sms frame;
	private JPanel jContentPane = null;
	private JScrollPane scrollPane = null;
	private JTable accountsTable = null;
	/**
	 * Holds no rows of its own and reads CommonFunctions.accounts on every call, so after any
	 * change to that list a fire* event is what makes the JTable repaint. Cells are read-only and
	 * only userName is shown.
	 */
	TableModel dataModel = new DefaultTableModel() {
		@Override
		public int getColumnCount() {
			return 1;
		}

		@Override
		public int getRowCount() {
			return CommonFunctions.accounts.size();
		}

		@Override
		public Object getValueAt(int row, int col) {
			return CommonFunctions.accounts.get(row).userName;
		}
		
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
		
		@Override
		public String getColumnName(int column) {
			return "Accounts";
		}
	};
	private JButton addButton = null;
	private JButton editButton = null;
	private JButton deleteButton = null;
	private JButton done = null;
	private JButton switchTo = null;

	public AccountsTableFrame(Way2sms frame) {
		this.frame = frame;
		initialize();
	}

	private void initialize() {
		this.setSize(300, 350);
		this.setTitle("Accounts");
		this.setContentPane(getJContentPane());
	}

	private JPanel getJContentPane() {
		// Each getter builds its component on first call and returns the same instance afterwards;
		// the constructor runs them all, so accountsTable exists before any button can fire.
		if (jContentPane == null) {
			jContentPane = new JPanel();
			// Null layout: each child is placed by the absolute bounds set in its getter, the
			// table spanning x 14 to 164 and the buttons in a column from x 175.
			jContentPane.setLayout(null);
			jContentPane.add(getScrollPane(), null);
			jContentPane.add(getAddButton(), null);
			jContentPane.add(getEditButton(), null);
			jContentPane.add(getDeleteButton(), null);
			jContentPane.add(getDone(), null);
			jContentPane.add(getSwitchTo(), null);
		}
		return jContentPane;
	}

	private JScrollPane getScrollPane() {
		if (scrollPane == null) {
			scrollPane = new JScrollPane();
			scrollPane.setBounds(new Rectangle(14, 10, 150, 300));
			scrollPane.setViewportView(getAccountsTable());
		}
		return scrollPane;
	}

	private JTable getAccountsTable() {
		if (accountsTable == null) {
			accountsTable = new JTable(dataModel);
		}
		return accountsTable;
	}

	private JButton getAddButton() {
		if (addButton == null) {
			addButton = new JButton();
			addButton.setBounds(new Rectangle(175, 170, 98, 30));
			addButton.setText("Add");
			addButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					handleAdd();
				}
			});
		}
		return addButton;
	}

	private void handleAdd() {
		// The dialog is modal, so setVisible(true) blocks until it is disposed; userNameStr is
		// non-null only when the credentials passed the checks and getUserId returned.
		AddAccountDialog dialog = new AddAccountDialog(this);
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		if (dialog.userNameStr != null) {
			CommonFunctions.accounts.add(new AccountInfo(dialog.userNameStr,
					dialog.passwordStr, dialog.userIdStr));
			// Saves before notifying the table; the new account is the last element, so with three
			// accounts after the add the event covers row 2 only.
			CommonFunctions.saveAccounts(frame);
			((DefaultTableModel)accountsTable.getModel()).fireTableRowsInserted(
					CommonFunctions.accounts.size() - 1,
					CommonFunctions.accounts.size() - 1);
			// When the list was empty before, the new account becomes current and the label
			// switches from the no-account text to its name.
			if (CommonFunctions.accounts.size() == 1) {
				CommonFunctions.CURRENT_ACCOUNT = CommonFunctions.accounts.get(0);
				updateWay2smsLabel();
			}
		}
	}

	private JButton getEditButton() {
		if (editButton == null) {
			editButton = new JButton();
			editButton.setBounds(new Rectangle(176, 77, 97, 30));
			editButton.setText("Edit");
			editButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					handleEdit();
				}
			});
		}
		return editButton;
	}

	private void handleEdit() {
		if (!testSingleSelection())
			return;
		EditAccountDialog dialog = new EditAccountDialog(this);
		dialog.pack();
		dialog.setLocationRelativeTo(this);
		dialog.setVisible(true);
		AccountInfo acc = null;
		// passwordStr stays null on Cancel or window close, leaving the account and the file
		// untouched. Only the password changes, so the displayed userName needs no table event.
		if (dialog.passwordStr != null) {
			int row = accountsTable.getSelectedRow();
			acc = CommonFunctions.accounts.get(row);
			acc.password = dialog.passwordStr;
			CommonFunctions.saveAccounts(frame);
		}
		if (acc != null && CommonFunctions.CURRENT_ACCOUNT.userName == acc.userName) {
			updateWay2smsLabel();
		}
	}

	private JButton getDeleteButton() {
		if (deleteButton == null) {
			deleteButton = new JButton();
			deleteButton.setBounds(new Rectangle(176, 123, 95, 31));
			deleteButton.setText("Remove");
			deleteButton.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					handleDelete();
				}
			});
		}
		return deleteButton;
	}

	private void handleDelete() {
		if (accountsTable.getSelectedRowCount() < 1) {
			JOptionPane.showMessageDialog(this,
					"Select account(s) to delete", "Can't Delete", JOptionPane.WARNING_MESSAGE);
			return;
		}
		int row;
		boolean currentAccountRemoved = false;
		int[] selectedRows = accountsTable.getSelectedRows();
		// Remove from the highest index down so earlier removals don't shift later ones
		for (int i = selectedRows.length - 1; i >= 0; i--) {
			row = selectedRows[i];
			// Notes whether the current account is among the removed rows so a replacement can be
			// chosen once the loop is done.
			if (CommonFunctions.CURRENT_ACCOUNT.userName == CommonFunctions.accounts.get(row).userName)
				currentAccountRemoved = true;
			CommonFunctions.accounts.remove(row);
		}
		// The first remaining account becomes current, or null when the list is now empty, which
		// makes the label show the no-account text.
		if (currentAccountRemoved) {
			if (CommonFunctions.accounts.size() > 0)
				CommonFunctions.CURRENT_ACCOUNT = CommonFunctions.accounts.get(0);
			else
				CommonFunctions.CURRENT_ACCOUNT = null;
			updateWay2smsLabel();
		}
		// One fireTableDataChanged covers any number of scattered removals, such as rows 1 and 3
		// of five.
		CommonFunctions.saveAccounts(frame);
		((DefaultTableModel)accountsTable.getModel()).fireTableDataChanged();
	}

	private JButton getDone() {
		if (done == null) {
			done = new JButton();
			done.setBounds(new Rectangle(175, 221, 100, 30));
			done.setText("Done");
			done.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Closing needs no save, since each add, edit and remove has already written
					// the file.
					CommonFunctions.hideAndDispose(AccountsTableFrame.this);
				}
			});
		}
		return done;
	}

	private JButton getSwitchTo() {
		if (switchTo == null) {
			switchTo = new JButton();
			switchTo.setBounds(new Rectangle(177, 15, 103, 33));
			switchTo.setText("Switch To");
			switchTo.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					handleSwitch();
				}
			});
		}
		return switchTo;
	}

	private void handleSwitch() {
		if (!testSingleSelection())
			return;
		int row = accountsTable.getSelectedRow();
		// The choice lives only in CURRENT_ACCOUNT and is not written to the data file;
		// initAccounts makes the first stored account current on each load.
		CommonFunctions.CURRENT_ACCOUNT = CommonFunctions.accounts.get(row);
		updateWay2smsLabel();
		CommonFunctions.hideAndDispose(this);
	}

	private void updateWay2smsLabel() {
		if (CommonFunctions.CURRENT_ACCOUNT == null)
			frame.accountLabel.setText(Way2sms.NO_ACCOUNT_STRING);
		else
			frame.accountLabel.setText(CommonFunctions.CURRENT_ACCOUNT.userName);
	}

	private boolean testSingleSelection() {
		// Returns true only for exactly one selected row; zero or several rows get a warning
		// dialog and false.
		if (accountsTable.getSelectedRowCount() > 1) {
			JOptionPane
					.showMessageDialog(this, "Please select a single account",
							"Select only one account",
							JOptionPane.WARNING_MESSAGE);
			return false;
		} else if (accountsTable.getSelectedRowCount() < 1) {
			JOptionPane.showMessageDialog(this, "Please select an account",
					"Select account", JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}

}
