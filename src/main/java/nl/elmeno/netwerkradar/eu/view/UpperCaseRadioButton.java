/*
 * A RadioButton that uppercases every text passed through setText while its uppercase attribute is
 * true or absent.
 */
package nl.elmeno.netwerkradar.eu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.TextView;

import nl.elmeno.netwerkradar.eu.R;

/**
 * UpperCaseRadioButton
 * 
 * <pre>
 * A RadioButton element which uppercases its displayed text if required.
 * </pre>
 */
public class UpperCaseRadioButton extends RadioButton {
	
	/**
	 * Stays true when no attributes are given, so code-built instances uppercase too.
	 */
	protected boolean isUpperCased = true;

	public UpperCaseRadioButton(Context context) {
		this(context, null);
	}
	
	public UpperCaseRadioButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public UpperCaseRadioButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null && context != null) {
			TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.uppercaseStyle, 0, 0);
			isUpperCased = style.getBoolean(R.styleable.uppercaseStyle_uppercase, true);
			if (isUpperCased) {
				// While the super constructor ran, field initializers had not yet run, so the XML
				// text was set before uppercasing could apply. Setting it again applies the
				// uppercasing.
				setText(getText());
			}
			style.recycle();
		}
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		super.setText((isUpperCased && text != null ? text.toString().toUpperCase() : text), type);
	}
}
