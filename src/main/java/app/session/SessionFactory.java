/*
 * Query factory for push layers. create wraps the file, element and filter in a FilteredXmlLoader,
 * and isSupported asks ZipArchiveCache whether the source has an archive.
 */
package app.session;

import app.archive.ZipArchiveCache;

import app.broker.BrokerApi;

import app.layout.Element;

import app.xml.FilteredXmlLoader;

import app.push2.PushLayerSource;

public class SessionFactory implements PushLayerSource.QueryFactory {

	public static boolean isSupported(String src) {
		return ZipArchiveCache.hasArchive(src);
	}

	@Override
	public BrokerApi create(String file, Element name, filter2.Filter index) {
		return new FilteredXmlLoader(file,name,index);
	}

}
