/*
 * Creates file-backed brokers. createBroker builds a base path, and the ContextualFileStore runs
 * the full FileRepository load on that path. Its directory handle creates the dirname folder.
 */
package app.storage;

import app.broker.Broker;
import app.broker.BrokerFactory;
import app.broker.BrokerGroup;
import app.broker.Context2;
import app.broker.DirectoryHandle;
import app.layout.Element;

import java.io.File;

public class FileStoreFactory implements BrokerFactory {
	public FileStoreFactory() {
	}

	@Override
	public BrokerGroup createBroker(String ele, String context, String dirname,
									Element criteria, Context2 name) {
		ContextualFileStore res = new ContextualFileStore(buildPath(ele,
				context, name), dirname, criteria, name);
		return res;
	}

	public static class ContextualFileStore extends ScopedFileStore implements BrokerGroup {
		public Context2 context;

		public ContextualFileStore(String ele, String context, Element criteria,
							Context2 name) {
			super(ele, context, criteria);
			this.context = name;
		}
	}

	public static class ScopedFileStore extends FileRepository implements Broker {
		public DirectoryHandle directory;

		public ScopedFileStore(String ele, String context, Element criteria) {
			super(ele, criteria);
			this.directory = new Directory(context);
		}
	}

	public String buildPath(String ele, String context, Context2 name) {
		// Joins the parts that are present with the separator. Context c, name n and ele e give
		// c/n/e, and a null name or ele is left out, so c with ele e gives c/e.
		return context + (name != null ? (File.separator + name.getName()) : "") +
				(ele != null ? (File.separator + ele) : "");
	}
}
