/*
 * Modal dialog that collects a user name and password, checks them locally, then has
 * MessageSender.getUserId verify them before closing. It uses a JOptionPane as its content pane
 * and reacts to the pane's value changes; the close box and Enter in either field are routed into
 * that same value. The caller reads userNameStr, passwordStr and userIdStr after setVisible
 * returns.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class AddAccountDialog extends JDialog implements ActionListener,
		PropertyChangeListener {

	/**
	 * Stays null unless verification succeeded; the caller uses it as the success flag.
	 */
	public String userNameStr = null;
	public String passwordStr = null;
	public String userIdStr = null;

	private JTextField userName;
	private JPasswordField password;
	private JLabel msgLabel;
	private JOptionPane optionPane;
	private String btnString1 = "Add";
	private String btnString2 = "Cancel";
	String magicWord = "ewr";

	public AddAccountDialog(AccountsTableFrame aFrame) {
		super(aFrame, true);
		setTitle("Add Account");
		userName = new JTextField(10);
		password = new JPasswordField(10);
		msgLabel = new JLabel();
		msgLabel.setText(" ");
		Object[] contents = new Object[] { "User Name: ", userName,
				"Password: ", password, msgLabel };
		Object[] options = new Object[] { btnString1, btnString2 };
		optionPane = new JOptionPane(contents, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_OPTION, null, options, options[0]);
		setContentPane(optionPane);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				optionPane.setValue(JOptionPane.CLOSED_OPTION);
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent ce) {
				userName.requestFocusInWindow();
			}
		});
		userName.addActionListener(this);
		password.addActionListener(this);
		optionPane.addPropertyChangeListener(this);
	}

	public void actionPerformed(ActionEvent e) {
		// Enter in either field acts like pressing Add by setting the pane's value to that
		// button's label.
		optionPane.setValue(btnString1);
	}

	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		if (isVisible() && e.getSource() == optionPane
				&& (JOptionPane.VALUE_PROPERTY.equals(prop) || JOptionPane.INPUT_VALUE_PROPERTY
						.equals(prop))) {
			Object value = optionPane.getValue();
			if (value == JOptionPane.UNINITIALIZED_VALUE) {
				return;
			}
			// The pane fires only when its value differs, so resetting lets a second Add press
			// raise a new event; the event this reset produces is dropped by the check above.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
			if (btnString1.equals(value)) {
				if (!CommonFunctions.validatePhoneNumber(userName.getText())) {
					userName.selectAll();
					JOptionPane.showMessageDialog(this,
							"Username can only be exactly 10 digits",
							"Invalid Username", JOptionPane.ERROR_MESSAGE);
					userName.requestFocusInWindow();
				} else if (password.getText().isEmpty()) {
					JOptionPane.showMessageDialog(this,
							"Password cannot be empty", "Invalid Password",
							JOptionPane.ERROR_MESSAGE);
					password.requestFocusInWindow();
				} else {
					userName.setEnabled(false);
					password.setEnabled(false);
					msgLabel.setText("Verifying Account.");
					// The network call is queued on the event thread so the disabled fields and
					// label text get a chance to paint first; the dialog still does not respond
					// until getUserId returns.
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							try {
								userIdStr = MessageSender.getUserId(userName
										.getText(), password.getText());
							} catch (MessageHandlerException ex) {
								msgLabel.setText("");
								userName.setEnabled(true);
								password.setEnabled(true);
								CommonFunctions.handleException(ex);
								return;
							}
							userNameStr = userName.getText();
							passwordStr = password.getText();
							CommonFunctions.hideAndDispose(AddAccountDialog.this);
						}
					});
				}
			} else {
				// Cancel and the close box both end here, disposing with userNameStr still null.
				CommonFunctions.hideAndDispose(this);
			}
		}
	}
}
