/*
 * Creates the single RecurrenceConverter on first request under a double-checked lock on the
 * RecurrenceConverter class, then keeps returning it.
 */
package app.recurrence;

import com.belrazo.binder.ui.app.ViewProviderHolder;
import com.belrazo.binder.ui.app.VoConverter;

public class RecurrenceProviderHolder implements ViewProviderHolder {

	private VoConverter provider;

	@Override
	public VoConverter getProvider() {
		if (provider == null) {
			synchronized (RecurrenceConverter.class) {
				if (provider == null) {
					provider = new RecurrenceConverter();
				}
			}
		}
		return provider;
	}
}
