package nl.elmeno.netwerkradar.eu.model;

/**
 * Title and text of a consent screen for one operator.
 */
public class ShareText {

	private final String title;
	private final String text;

	public ShareText(String title, String text) {
		this.title = title;
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}
}
