/*
 * Modal dialog that asks for a new password and returns it through passwordStr. Like the add
 * dialog, it uses a JOptionPane content pane whose value changes, from its buttons, the close box
 * or Enter in the field, drive propertyChange.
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
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

class EditAccountDialog extends JDialog implements ActionListener,
		PropertyChangeListener {

	/**
	 * Null unless Change was chosen with a non-empty password; the caller treats null as cancel.
	 */
	public String passwordStr = null;

	private JPasswordField password;
	private JOptionPane optionPane;
	private String btnString1 = "Change";
	private String btnString2 = "Cancel";
	String magicWord = "ewr";

	public EditAccountDialog(AccountsTableFrame aFrame) {
		super(aFrame, true);
		setTitle("Add Account");
		password = new JPasswordField(10);
		Object[] contents = new Object[] { "New Password: ", password };
		Object[] options = new Object[] { btnString1, btnString2 };
		optionPane = new JOptionPane(contents, JOptionPane.QUESTION_MESSAGE,
				JOptionPane.YES_NO_OPTION, null, options, options[0]);
		setContentPane(optionPane);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent we) {
				// The close box goes through the pane as CLOSED_OPTION and ends in the cancel
				// branch.
				optionPane.setValue(JOptionPane.CLOSED_OPTION);
			}
		});
		addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent ce) {
				password.requestFocusInWindow();
			}
		});
		password.addActionListener(this);
		optionPane.addPropertyChangeListener(this);
	}

	public void actionPerformed(ActionEvent e) {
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
			// Resetting lets the same button fire again after a rejected entry; the event the
			// reset itself raises is ignored above.
			optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
			if (btnString1.equals(value)) {
				// An empty password keeps the dialog open with focus back in the field.
				if (password.getText().isEmpty()) {
					JOptionPane.showMessageDialog(this,
							"Password cannot be empty", "Invalid Password",
							JOptionPane.ERROR_MESSAGE);
					password.requestFocusInWindow();
				} else {
					passwordStr = password.getText();
					CommonFunctions.hideAndDispose(this);
				}
			} else {
				CommonFunctions.hideAndDispose(this);
			}
		}
	}

}
