package nl.elmeno.netwerkradar.eu.model;

/**
 * Checked exception for an error answer of the API, with the server's error code and message.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public ApiException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
