/*
 * Holds the Broker passed to the constructor and returns it from getData.
 */
package app.error;

import app.layout.Element;

import app.broker.Broker;

public class SourceHolder {
	public Broker data;
	public final Element layout = null;
	
	public SourceHolder(Broker data) {
		this.data = data;
	}
	public Broker getData() {
		return data;
	}
}
