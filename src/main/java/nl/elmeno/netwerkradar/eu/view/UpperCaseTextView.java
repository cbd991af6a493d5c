/*
 * A TextView whose setText uppercases the text whenever uppercasing is on. Uppercasing is on by
 * default, and a layout turns it off by setting the uppercase attribute to false.
 */
package nl.elmeno.netwerkradar.eu.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import nl.elmeno.netwerkradar.eu.R;

/**
 * UpperCaseTextView
 * 
 * <pre>
 * A TextView element which uppercases its displayed text if required.
 * </pre>
 */
public class UpperCaseTextView extends TextView {
	
	/**
	 * Read by setText. It defaults to true, and only the attribute in the constructor can change
	 * it.
	 */
	protected boolean isUpperCased = true;

	//----------------------------------------------
	// Constructors
	//----------------------------------------------
	
	public UpperCaseTextView(Context context) {
		this(context, null);
	}
	
	public UpperCaseTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public UpperCaseTextView(Context context, AttributeSet attrs, int defaultStyle) {
		super(context, attrs, defaultStyle);
		if (attrs != null && context != null) {
			TypedArray style = context.obtainStyledAttributes(attrs, R.styleable.uppercaseStyle, 0, 0);
			// A missing uppercase attribute yields true.
			isUpperCased = style.getBoolean(R.styleable.uppercaseStyle_uppercase, true);
			if (isUpperCased) {
				// The super constructor sets the XML text while this field is still false.
				// Re-setting the text here uppercases it.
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
	public void setText(CharSequence text, BufferType type) {
		// A null text passes through unchanged. Otherwise toString() turns the text into a plain
		// string before toUpperCase(), which uses the default locale.
		super.setText((isUpperCased && text != null ? text.toString().toUpperCase() : text), type);
	}
}
