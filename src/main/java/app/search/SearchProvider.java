package app.search;

import app.broker.Broker;
import app.error.SourceHolder;
import app.sequencer.TaskSequencer;

/**
 * The POI search's source: its store, the sequencer its requests run on, and how many ids a
 * request may ask for, in all and per page.
 */
public class SearchProvider extends SourceHolder {
	public TaskSequencer sequencer;
	public int maxRequestedIdNb;
	public int maxRequestedIdPerPage;

	public SearchProvider(Broker data, TaskSequencer sequencer, int maxRequestedIdNb, int maxRequestedIdPerPage) {
		super(data);
		this.sequencer = sequencer;
		this.maxRequestedIdNb = maxRequestedIdNb;
		this.maxRequestedIdPerPage = maxRequestedIdPerPage;
	}
}
