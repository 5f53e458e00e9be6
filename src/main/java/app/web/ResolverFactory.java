/*
 * Creates resolvers, with or without document links.
 */
package app.web;

import app.slideshow.model.Resolver;
import app.info.AppInfo;

public interface ResolverFactory {

	/**
	 * Read once, when the interface is initialized.
	 */
	final static String defaultName = AppInfo.getName();
	

	Resolver create(boolean wantDocumentLinks);
}
