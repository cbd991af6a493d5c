/*
 * Callback interface with two no-argument notifications, one for completion and one for an error.
 */
package nl.elmeno.tools.ui;

public interface ImageAsyncCallback {
	public void loadingDone();
	public void loadingError();
}
