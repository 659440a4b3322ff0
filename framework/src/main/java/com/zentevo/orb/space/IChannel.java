package com.zentevo.orb.space;

/**
 * Values published on topics, delivered to the listeners subscribed to them.
 */
public interface IChannel {
	public ISubscriber subscribe(String topic, int update, AbstractListener listener);
	public ISubscriber subscribe(String[] topics, int update, AbstractListener listener);
	public ISubscriber subscribe(String topic, AbstractListener listener);
	public ISubscriber subscribe(String[] topics, AbstractListener listener);
	public void unSubscribe(ISubscriber subscriber);
	public void publish(Object value, String topic);
}
