/*
 * Serves in-process requests without a socket. requestHtml, requestSvg and requestSvgSync each
 * build a ResponseTask that parses the content, routes it to the one servlet context when its URL
 * falls under baseUrl, renders into a memory buffer and passes the UTF-8 text to the callback.
 * Queued requests go to the executor, which is a five-thread ThreadPool by default, while
 * requestSvgSync runs on the caller's thread. start() initialises the context, stop() makes later
 * dispatches drop silently, and restart() resumes them.
 */
package app.http;

import logging.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import app.container.AppContext;
import app.container.ContextListener;
import app.container.ContextOutputStream;

import app.server.Request;
import app.server.RequestParser;
import app.server.ResponseWriter;
import app.server.Server;
import app.server.ServerException;
import app.server.ServletContextImpl;
import app.server.SessionRequest;
import app.server.TaskExecutor;
import app.server.ThreadPool;
import app.server.OutputStreamAdapter;
import app.server.DispatcherHolder;

public class HttpServer implements Server, ResourceLoader {

	public ServletContextImpl handler;
	public DispatcherHolder cache;
	public String baseUrl;
	public TaskExecutor executor;
	public boolean running = true;

	public HttpServer(Server.RequestInfo info, ContextListener[] listeners) throws ServerException {
		this(info, listeners, new ThreadPool(5));

	}

	public HttpServer(Server.RequestInfo info, ContextListener[] listeners, TaskExecutor pool) throws ServerException {
		this.executor = pool;
		// Prefix that every routed URL must start with; for example, method "render" gives
		// "/render".
		baseUrl = "/" + info.method;
		handler = new ServletContextImpl(info, listeners, null);

		cache = new DispatcherHolder();
	}

	/**
	 * Delegates to closeStream, which logs the URL at level 4 and logs, rather than throws, any
	 * IOException from close.
	 */
	public static void closeQuietly(OutputStream stream, String url) {
		closeStream(stream, url);

	}

	public static void closeStream(OutputStream stream, String url) {
		if (Logger.getInstance().isEnabled()) {
			Logger.getInstance().log("unknown : " + url, 4);
		}
		try {
			stream.close();
		} catch (IOException e) {
			if (Logger.getInstance().isEnabled()) {
				Logger.getInstance().logException(e);
			}
		}

	}

	@Override
	public AppContext getHandler() {
		return handler;
	}

	@Override
	public void start() {

		handler.init();
	}

	/**
	 * Serves again after stop().
	 */
	@Override
	public void restart() {
		running = true;
		onReady();
	}

	@Override
	public void requestSvgSync(final String content, TextCallback callback) {

		dispatch(content, "image/svg+xml", callback, false);
	}

	@Override
	public void onReady() {
		if (Logger.getInstance().isEnabled()) {
			Logger.getInstance().log("direct server ready", 1);
		}
	}

	@Override
	public void requestHtml(final String content, TextCallback callback) {
		dispatch(content, "text/html", callback, true);
	}

	@Override
	public void requestSvg(final String content, final TextCallback callback) {
		dispatch(content, "image/svg+xml", callback, true);
	}

	public final void dispatch(String content, String mimeType, TextCallback callback, boolean queued) {
		// While stopped, the task is never built and the callback is never called.
		if (!running) {
			return;
		}
		Runnable t = new ResponseTask(baseUrl, content, mimeType, handler, cache, callback);
		if (queued) {
			try {
				executor.execute(t);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				t.run();
			}
		} else {
			t.run();
		}
	}

	@Override
	public void stop() {
		running = false;

	}

	public static class ResponseTask implements Runnable {
		public String path;
		public String mimeType;
		public ServletContextImpl servlet;
		public DispatcherHolder cache2;
		public TextCallback callback;
		public String baseUrl;

		public ResponseTask(String baseUrl, String path, String mimeType, ServletContextImpl handler, DispatcherHolder cache,
				TextCallback callback) {
			this.baseUrl = baseUrl;
			this.path = path;
			this.mimeType = mimeType;
			this.servlet = handler;
			this.cache2 = cache;
			this.callback = callback;
		}

		@Override
		public void run() {
			RequestParser parser = new RequestParser();
			Request res = parser.parse(path, mimeType);
			// Unparseable content is logged and dropped without calling the callback.
			if (res == null) {
				if (Logger.getInstance().isEnabled()) {
					Logger.getInstance().log("cannot decode socket content", 1);
				}
				return;
			}
			ServletContextImpl handler = null;
			if (res.url.startsWith(baseUrl)) {
				handler = this.servlet;
			} else {
				if (res.url.startsWith("http://localhost:")) {
					// drop the "http://localhost:" prefix, then the port
					res.url = res.url.substring(17);
					int slash = res.url.indexOf("/");
					res.url = slash < 0 ? "/" : res.url.substring(slash);
					if (res.url.startsWith(baseUrl)) {
						handler = this.servlet;
					}
				}

			}
			ByteArrayOutputStream c = new ByteArrayOutputStream(2048);
			BufferedResponse o = null;
			// Only a matched URL is served; otherwise the buffer is closed and the callback is not
			// called.
			if (handler != null) {
				SessionRequest com = new SessionRequest(cache2, res, handler.getContextName());
				o = new BufferedResponse(c);
				// The URL is recorded in the context's history before the mappings service it.
				handler.recordHistory(res.url);
				handler.getServletMappings().service(com, o, res.url);
				// The callback gets whatever the servlet wrote to the buffer, decoded as UTF-8.
				callback.onText(new String(c.toByteArray(), StandardCharsets.UTF_8));
			} else {
				closeQuietly(c, res.url);
				return;
			}

		}

	}

	/**
	 * Response writer over the in-memory buffer. The first openOutputStream or getWriter call sets
	 * opened and wraps the buffer directly; later calls defer to ResponseWriter.
	 */
	public static class BufferedResponse extends ResponseWriter {

		public BufferedResponse(ByteArrayOutputStream out) {
			super(out);

		}

		@Override
		public ContextOutputStream openOutputStream() throws IOException {
			if (!opened) {
				opened = true;
				return new OutputStreamAdapter(out);

			}
			return super.openOutputStream();
		}

		@Override
		public PrintWriter getWriter() throws IOException {
			if (!opened) {
				opened = true;
				OutputStreamWriter wout = new OutputStreamWriter(out, "UTF8");
				PrintWriter stream = new PrintWriter(wout);
				return stream;

			}
			return super.getWriter();
		}
	}

}
