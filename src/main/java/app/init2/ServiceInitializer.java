/*
 * Contract for setting up a component from a repository path, a host Context and an AppContext.
 */
package app.init2;

import android.content.Context;

import app.container.AppContext;

public interface ServiceInitializer {

	void initialize(
		String repository,
		Context hostContext,
		AppContext r
		);

}
