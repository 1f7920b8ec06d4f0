/**
 * Checked exception whose public ErrorCode selects the warning that
 * CommonFunctions.handleException shows the user.
 */
public class MessageHandlerException extends Exception {

	private static final long serialVersionUID = 164042307668799943L;

	public enum ErrorCode {
		INTERNAL_FAILURE, CONNECTION_ERROR, BACKEND_ERROR, LOGIN_FAILURE, COOKIE_EXPIRED
	};

	public MessageHandlerException(ErrorCode code) {
		super();
		this.code = code;
	}

	public ErrorCode code;
}
