/*
 * Does nothing on either answer, so a subclass overrides only the callback it needs.
 */
package nl.elmeno.tools.ui;

public class PromptListener implements IPromptListener {

	@Override
	public void onOk(String value) {

	}

	@Override
	public void onCancel() {

	}

}
