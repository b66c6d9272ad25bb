package com.github.itwenty.passwordedittext;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the PasswordEditText widget library (an EditText for passwords; not served): a
 * plain EditText whose text is hidden as a password.
 */
public class PasswordEditText extends EditText {

	public PasswordEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}
}
