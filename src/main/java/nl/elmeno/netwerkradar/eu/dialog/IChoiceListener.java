/*
 * Callback pair for a two-button choice: positive click and negative click.
 */
package nl.elmeno.netwerkradar.eu.dialog;

public interface IChoiceListener
{
	public abstract void onPositiveClick();

	public abstract void onNegativeClick();
}
