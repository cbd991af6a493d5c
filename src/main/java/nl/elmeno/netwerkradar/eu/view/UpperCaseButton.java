package nl.elmeno.netwerkradar.eu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import nl.elmeno.netwerkradar.eu.R;

/**
 * UpperCaseButton
 * 
 * <pre>
 * A Button element which uppercases its displayed text if required.
 * </pre>
 */
public class UpperCaseButton extends Button {
	
	/**
	 * Defaults to true, so a button created from code is always uppercased.
	 */
	protected boolean isUpperCased = true;

	//----------------------------------------------
	// Constructors
	//----------------------------------------------
	
	public UpperCaseButton(Context context) {
		this(context, null);
	}
	
	public UpperCaseButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public UpperCaseButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null && context != null) {
			TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.uppercaseStyle, 0, 0);
			// If the attribute is absent, the text is uppercased.
			isUpperCased = style.getBoolean(R.styleable.uppercaseStyle_uppercase, true);
			if (isUpperCased) {
				// During super() this field is not yet initialised and reads false, so XML text is
				// stored as given. Setting it again applies the uppercase.
				setText(getText());
			}
			style.recycle();
		}
	}

	//----------------------------------------------
	// Overrides
	//----------------------------------------------

	/**
	 * Sets the text. UpperCase the text first if necessary.
	 */
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// toString drops spans, and toUpperCase uses the default locale.
		super.setText((isUpperCased && text != null ? text.toString().toUpperCase() : text), type);
	}
}
