/*
 * Abstract class restating both IChoiceListener callbacks, leaving each to subclasses.
 */
package nl.elmeno.netwerkradar.eu.dialog;

public abstract class ChoiceListener implements IChoiceListener
{
	@Override
	public abstract void onPositiveClick();

	@Override
	public abstract void onNegativeClick();
}
