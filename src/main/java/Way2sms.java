/*
 * Builds a fixed-layout Swing window for composing and sending short text messages through the
 * account held in CommonFunctions.CURRENT_ACCOUNT. During construction, getJContentPane creates
 * each component once through the lazy getters and places it. The Send button and the Enter key
 * both lead to handleSend, which checks the account, the number and the text before calling
 * MessageSender.send. After a successful send, a newly typed number is put at the top of the
 * editable number combo box and saved on a background thread. A key listener keeps the
 * remaining-character label in step with the message and cuts text that runs past MAX_CHARS.
 */
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;

public class Way2sms extends JFrame {

	public static final String NO_ACCOUNT_STRING = "Add Account";
	private static final long serialVersionUID = 1L;
	private static final String PHONE_NUMBER = "Phone Number";
	private static final String MSG_SENT = "Message Sent";
	private static final String TEXT_SEND = "text-send";
	/**
	 * Limit used both by the remaining-character counter and by the truncation in the message key
	 * listener.
	 */
	private static final int MAX_CHARS = 160;
	private JPanel jContentPane = null;
	private JLabel messageCharCounter = null;
	private JButton Send = null;
	private JButton clear = null;
	private JTextArea message = null;
	private JButton accounts = null;
	private JCheckBox autoClear = null;
	private JLabel autoClearLabel = null;
	public JLabel accountLabel = null;
	private JLabel displayLabel = null;
	private JComboBox number = null;

	/**
	 * This method initializes Send
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getSend() {
		// Each getter builds its component on the first call only. getJContentPane calls them all
		// during construction, so later code can read the fields directly.
		if (Send == null) {
			Send = new JButton();
			Send.setBounds(new Rectangle(91, 314, 83, 32));
			Send.setText("Send");
			Send.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					handleSend();
				}
			});
		}
		return Send;
	}

	/**
	 * The checks run in order: account, then number, then message. The first failure shows a
	 * warning, moves focus to the control that needs fixing, and returns without sending.
	 */
	private void handleSend() {
		if (CommonFunctions.CURRENT_ACCOUNT == null) {
			JOptionPane.showMessageDialog(this,
					"Please add a Way2Sms account by clicking on the Accounts Button", "Add Account",
					JOptionPane.WARNING_MESSAGE);
			accounts.requestFocusInWindow();
			return;
		}
		// The selected item is whatever text the editable combo holds, so the placeholder text
		// also goes through validatePhoneNumber like typed input.
		if (!CommonFunctions.validatePhoneNumber(getNumber().getSelectedItem().toString())) {
			JOptionPane.showMessageDialog(this, "Please enter a valid phone number", "Invalid Phone Number",
					JOptionPane.WARNING_MESSAGE);
			number.requestFocusInWindow();
			return;
		}
		if (getMessage().getText().isEmpty()) {
			JOptionPane.showMessageDialog(this, "Message area is blank. Please enter message.",
					"Blank message area", JOptionPane.WARNING_MESSAGE);
			message.requestFocusInWindow();
			return;
		}
		// A MessageHandlerException is passed to CommonFunctions.handleException, and the return
		// skips auto-clear, the status text and the number history.
		try {
			MessageSender.send(CommonFunctions.CURRENT_ACCOUNT.userName, CommonFunctions.CURRENT_ACCOUNT.password,
					CommonFunctions.CURRENT_ACCOUNT.userId, getNumber().getSelectedItem().toString(),
					message.getText());
		} catch (MessageHandlerException e) {
			CommonFunctions.handleException(e);
			return;
		}
		if (getAutoClear().isSelected()) {
			handleClear();
		}
		// A separate thread shows the sent status, sleeps 3000 ms and then blanks the label, so
		// the wait does not hold up the event thread. If the thread is interrupted, the label is
		// cleared early.
		new Thread() {
			@Override
			public void run() {
				displayLabel.setText(MSG_SENT);
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
				displayLabel.setText("");
			}
		}.start();
		// Runs after the send so that only numbers actually sent enter the history.
		addNumberToCombo();
	}

	/**
	 * Adds a newly typed number to the top of the history list and saves it.
	 */
	private void addNumberToCombo() {
		// An index of -1 means the text was typed and does not match a selected list entry;
		// choosing an existing number adds nothing. With ten items, the last one at index 9 is
		// dropped before the insert at 0, so the count stays at ten.
		if (number.getSelectedIndex() == -1) {
			if (number.getItemCount() == 10) {
				number.removeItemAt(9);
			}
			number.insertItemAt(number.getSelectedItem(), 0);
			// The save runs on its own thread after the combo has been updated, and it receives
			// this frame.
			new Thread() {
			@Override
			public void run() {
				CommonFunctions.saveAccounts(Way2sms.this);
			}}.start();
		}
	}

	/**
	 * This method initializes clear
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getClear() {
		if (clear == null) {
			clear = new JButton();
			clear.setBounds(new Rectangle(11, 377, 83, 30));
			clear.setText("Clear");
			clear.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					handleClear();
				}
			});
		}
		return clear;
	}

	/**
	 * Setting the text in code fires no key events, so the counter is reset here by hand to the
	 * full MAX_CHARS.
	 */
	private void handleClear() {
		message.setText("");
		messageCharCounter.setText(String.valueOf(MAX_CHARS));
		message.requestFocusInWindow();
	}

	/**
	 * This method initializes message
	 *
	 * @return javax.swing.JTextArea
	 */
	private JTextArea getMessage() {
		if (message == null) {
			message = new JTextArea();
			message.setBounds(new Rectangle(16, 104, 264, 195));
			message.setLineWrap(true);
			message.setWrapStyleWord(true);
			message.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					// The counter is recomputed from the whole text length on every release, not
					// adjusted per key. For example, 158 characters shows 2.
					int keyChar = e.getKeyChar();
					int msgLength = message.getText().length();
					int remaining = MAX_CHARS;
					if (keyChar == KeyEvent.VK_BACK_SPACE || keyChar == KeyEvent.VK_DELETE) {
						remaining -= msgLength;
						if (remaining <= MAX_CHARS) {
							messageCharCounter.setText(String.valueOf(remaining));
						}
					}
					else if (keyChar != KeyEvent.CHAR_UNDEFINED) {
						// Keys with no character, such as arrows or Shift, give CHAR_UNDEFINED and
						// leave the counter unchanged.
						remaining -= msgLength;
						// Zero is still accepted: 160 characters shows 0, while 161 gives -1 and
						// takes the truncating branch.
						if (remaining >= 0) {
							messageCharCounter.setText(String.valueOf(remaining));
						}
						else {
							// A key that takes the length past the limit cuts the text back to the
							// first MAX_CHARS characters, so none remain.
							try {
								message.setText(message.getText(0, MAX_CHARS));
								messageCharCounter.setText("0");
							}
							catch (BadLocationException e1) {
								e1.printStackTrace();
							}
							// The warning is shown after the cut-back, and it also appears if
							// getText throws.
							JOptionPane.showMessageDialog(Way2sms.this, "Message cannot have more than"
									+ MAX_CHARS + " characters", "Characters exceeded", JOptionPane.WARNING_MESSAGE);
						}
					}
				}
			});
			// Change enter key behavior of the message text area
			InputMap input = message.getInputMap();
			KeyStroke enter = KeyStroke.getKeyStroke("ENTER");
			KeyStroke shiftEnter = KeyStroke.getKeyStroke("shift ENTER");
			// Move the default Enter binding to "shift ENTER"
			input.put(shiftEnter, input.get(enter));
			// Add our new "text-send" binding for ENTER
			input.put(enter, TEXT_SEND);
			// Binding Enter to this action makes it behave exactly like the Send button, with the
			// same validation. Shift+Enter now carries the area's original Enter behaviour.
			ActionMap actions = message.getActionMap();
			// Add the Action that will be invoked when Enter is pressed
			actions.put(TEXT_SEND, new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					handleSend();
				}
			});
		}
		return message;
	}

	/**
	 * This method initializes accounts
	 *
	 * @return javax.swing.JButton
	 */
	private JButton getAccounts() {
		if (accounts == null) {
			accounts = new JButton();
			accounts.setBounds(new Rectangle(169, 12, 113, 23));
			accounts.setText("Accounts");
			accounts.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					openAccountsWindow();
				}
			});
		}
		return accounts;
	}

	private void openAccountsWindow() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The accounts window receives this frame. DISPOSE_ON_CLOSE lets it close without
				// ending the program, while the main frame uses EXIT_ON_CLOSE.
				AccountsTableFrame accountsWindow = new AccountsTableFrame(Way2sms.this);
				accountsWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				accountsWindow.setVisible(true);
			}
		});
	}

	/**
	 * This method initializes autoClear
	 *
	 * @return javax.swing.JCheckBox
	 */
	private JCheckBox getAutoClear() {
		if (autoClear == null) {
			autoClear = new JCheckBox();
			autoClear.setBounds(new Rectangle(110, 382, 21, 21));
			// Auto-clear starts selected, so the message is emptied after each successful send
			// unless the user unticks it.
			autoClear.setSelected(true);
		}
		return autoClear;
	}

	/**
	 * This method initializes number
	 *
	 * @return javax.swing.JComboBox
	 */
	public JComboBox getNumber() {
		if (number == null) {
			// The combo box is editable so that numbers can be typed. The selected item can
			// therefore be a String that is not among the list items.
			number = new JComboBox<String>();
			number.setBounds(new Rectangle(23, 68, 135, 24));
			number.setEditable(true);
			number.setMaximumRowCount(10);
			// The placeholder becomes the selected text only; it is not added as a list item, so
			// the history stays empty of it.
			number.setSelectedItem(PHONE_NUMBER);
			number.getEditor().getEditorComponent().addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					// When focus leaves an empty editor, the placeholder is put back. When focus
					// returns to the placeholder, it is cleared so the user can type.
					if (number.getSelectedItem() == null || number.getSelectedItem().equals("")) {
						number.setSelectedItem(PHONE_NUMBER);
					}
				}

				@Override
				public void focusGained(FocusEvent e) {
					if (number.getSelectedItem().equals(PHONE_NUMBER)) {
						number.setSelectedItem("");
					}
				}
			});
		}
		return number;
	}

	/**
	 * The frame is created and shown on the event dispatch thread.
	 */
	public static void main(String[] args) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				Way2sms thisClass = new Way2sms();
				thisClass.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				thisClass.setVisible(true);
			}
		});
	}

	/**
	 * This is the default constructor
	 */
	public Way2sms() {
		super();
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setSize(300, 450);
		this.setTitle("Way2Sms");
		// Accounts are initialised before the content pane is built, and this frame is passed to
		// initAccounts.
		CommonFunctions.initAccounts(this);
		this.setContentPane(getJContentPane());
		// accountLabel exists only after getJContentPane has run, so the label is set after
		// setContentPane. Otherwise it keeps NO_ACCOUNT_STRING.
		if (CommonFunctions.CURRENT_ACCOUNT != null) {
			accountLabel.setText(CommonFunctions.CURRENT_ACCOUNT.userName);
		}
	}

	/**
	 * This method initializes jContentPane
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			displayLabel = new JLabel();
			displayLabel.setBounds(new Rectangle(89, 350, 135, 15));
			displayLabel.setForeground(new Color(0, 100, 0));
			displayLabel.setText("");
			messageCharCounter = new JLabel();
			messageCharCounter.setBounds(new Rectangle(251, 73, 48, 26));
			messageCharCounter.setToolTipText("Remaining Characters");
			messageCharCounter.setText(String.valueOf(MAX_CHARS));
			autoClearLabel = new JLabel();
			autoClearLabel.setBounds(new Rectangle(135, 373, 124, 35));
			autoClearLabel.setText("<HTML> Auto clear<BR/>on sending<HTML>");
			accountLabel = new JLabel();
			accountLabel.setBounds(new Rectangle(17, 13, 110, 23));
			accountLabel.setText(NO_ACCOUNT_STRING);
			jContentPane = new JPanel();
			// With a null layout, each component is placed only by the bounds given in its
			// setBounds call.
			jContentPane.setLayout(null);
			jContentPane.setBackground(new Color(238, 238, 238));
			// Adding getSend, getMessage, getNumber and the other getters here is what creates
			// those components; the labels above are built inline first.
			jContentPane.add(messageCharCounter, null);
			jContentPane.add(getSend(), null);
			jContentPane.add(getClear(), null);
			jContentPane.add(getMessage(), null);
			jContentPane.add(getAccounts(), null);
			jContentPane.add(getAutoClear(), null);
			jContentPane.add(accountLabel, null);
			jContentPane.add(autoClearLabel, null);
			jContentPane.add(displayLabel, null);
			jContentPane.add(getNumber(), null);
		}
		return jContentPane;
	}
}
