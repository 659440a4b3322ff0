package com.zentevo.services.computation;

import com.zentevo.data.IData;

/**
 * This class represents a data obtainned from subscription.
 */
public class SubscribedData extends ReferencedObject {
	
	/**
	 * version serial
	 */
	private static final long serialVersionUID = 10000L;
	
	/** last updated value */
	private transient IData lastValue;

	/**
	 * build an instance, it isn't 
	 * responsible for the subscription.
	 * 
	 **/
	public SubscribedData(String name,ISpreadSheetRuntime spreadSheet) {
		super(name,spreadSheet);
	}

	/**
	 * Only stores the value; it takes effect at the next sample.
	 */
	public void update(IData obj) {
		lastValue=obj;
	}
	
	/**sample the incoming values, and launch computation*/
	void sample() {
		// Nothing happens if no value arrived or if it equals the current value.
		if(lastValue==null || lastValue.equals(value)) return;

		if(logger.isDebugEnabled())
			logger.debug(this+" updated with a different value");
		// The new value is copied in before dependents are notified.
		value.setData(lastValue);
		propagateNotification();
	}
	
}
