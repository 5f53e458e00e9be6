package app.http;

import app.container.AppContext;
import app.container.Contextual;

import java.io.IOException;

/**
 * A handler of the URLs mapped to its name. The container gives it its context and name.
 */
public abstract class Servlet implements Contextual {

    public AppContext context;
    public String name;

    public void init(AppContext context, String name) {
        this.context = context;
        this.name = name;
    }

    @Override
    public AppContext getContext() {
        return context;
    }

    public AppContext getAppContext() {
        return context;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The mapped name, as a URL under the context path. */
    public String getPath() {
        return getName();
    }

    /** The mapped name, as it stands in the URL history. */
    public String getHistoryEntry() {
        return getName();
    }

    public void service(HttpRequest request, HttpResponse response) throws IOException {
        writeTo(request, response);
    }

    public void writeTo(HttpRequest request, HttpResponse response) throws IOException {
    }

    public void close() {
    }
}
