package com.zentevo.template;

import com.zentevo.framework.IService;
import com.zentevo.orb.space.ISubscriber;

/**
 * A service that gives a PLC's controls: the channel hands it the subscriptions to their topics.
 */
public interface IPlc extends IService {
	public void subscribe(String[] names, int update, ISubscriber subscriber) throws Exception;
	public void unSubscribe(ISubscriber subscriber, String[] names) throws Exception;
}
