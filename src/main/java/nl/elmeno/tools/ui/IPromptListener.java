package nl.elmeno.tools.ui;

/**
 * Callback pair for a prompt: onOk with the entered text on acceptance, onCancel otherwise.
 */
public interface IPromptListener {

	void onOk(String value);

	void onCancel();
}
