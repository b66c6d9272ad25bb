/*
 * Wraps another bo_2 and answers each boolean, integer and string lookup by passing the same key
 * to it and returning its value.
 */
package app.anr;

import com.bugtags.library.obfuscated.bo_2;

public class ForwardingConfig extends bo_2 {

	private bo_2 delegate;

	public ForwardingConfig(bo_2 delegate) {
		this.delegate = delegate;
	}

	@Override
	public boolean getBoolean(String key) {
		return delegate.getBoolean(key);
	}

	@Override
	public int getInteger(String key) {
		return delegate.getInteger(key);
	}

	@Override
	public String getString(String key) {
		return delegate.getString(key);
	}

}
