package com.zentevo.framework;

import com.zentevo.framework.server.ServerProcess;
import com.zentevo.orb.space.Channel;
import com.zentevo.orb.space.IChannel;

/**
 * The process: one channel and one finder, shared by every service.
 */
public class TFProcess {

	private static TFProcess process;

	protected final Finder finder = new Finder();
	protected Channel channel = new Channel(finder);

	public static synchronized TFProcess getProcess() {
		if (process == null)
			process = new ServerProcess();
		return process;
	}

	public IChannel getChannel() {
		return channel;
	}

	public Finder getFinder() {
		return finder;
	}

	/** Forgets every service and subscription. */
	protected void reset() {
		channel.close();
		channel = new Channel(finder);
		finder.clear();
	}
}
