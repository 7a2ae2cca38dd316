/*
 * Recording event broker for tests: send and post both append the topic and payload to the public
 * posted list in call order, and payloads(topic) reads them back; subscribe and unsubscribe do
 * nothing and report success.
 */
package com.brametix;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.osgi.service.event.EventHandler;

/** The event broker a job posts to, recording each topic and payload. */
public class Broker implements IEventBroker {

	public final List<Map.Entry<String, Object>> posted = new ArrayList<>();

	@Override
	public boolean send(String topic, Object data){
		return post(topic, data);
	}

	@Override
	public boolean post(String topic, Object data){
		// A null payload is stored as "" because Map.entry rejects a null key or value.
		posted.add(Map.entry(topic, data == null ? "" : data));
		return true;
	}

	public List<Object> payloads(String topic){
		return posted.stream().filter(e -> e.getKey().equals(topic)).map(Map.Entry::getValue).toList();
	}

	@Override
	public boolean subscribe(String topic, EventHandler eventHandler){
		return true;
	}

	@Override
	public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headless){
		return true;
	}

	@Override
	public boolean unsubscribe(EventHandler eventHandler){
		return true;
	}
}
