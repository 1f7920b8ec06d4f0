/**
 * One account of the SMS web service: its user name, password and the user id that the service
 * gave it at login.
 */
public class AccountInfo {

	public String userName;
	/**
	 * Saved between the user name and the user id; may itself contain commas.
	 */
	public String password;
	public String userId;

	public AccountInfo(String userName, String password, String userId) {
		this.userName = userName;
		this.password = password;
		this.userId = userId;
	}
}
