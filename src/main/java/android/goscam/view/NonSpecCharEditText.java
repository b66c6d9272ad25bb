/*
 * An EditText that listens to its own edits: after every change it checks the text with
 * StringUtils.containsSpecialChar and, on a hit, replaces it with the filtered copy and moves the
 * cursor to the end.
 */
package android.goscam.view;

import android.content.Context;
import android.goscam.utils.StringUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class NonSpecCharEditText extends EditText implements TextWatcher {

	public NonSpecCharEditText(Context context) {
		super(context);
		init(context);
	}

	public NonSpecCharEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NonSpecCharEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NonSpecCharEditText(Context context, AttributeSet attrs,
                               int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		init(context);
	}
	
	
	private void init(Context context) {
		addTextChangedListener(this);
	}
	
	@Override
	public void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String txt = getText().toString();
		if(StringUtils.containsSpecialChar(txt)) {
			txt = StringUtils.filterSpecChars(txt);
			// setText starts another afterTextChanged pass inside this one; the nesting only ends
			// once the filtered text no longer counts as containing special characters.
			setText(txt);
			setSelection(txt.length());
		}
	}
}
