package app.server;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

/**
 * Splits a request URL's query into its URL-decoded parameters.
 */
public class RequestParser {

    /**
     * Returns null for a missing URL or a query that does not decode. A "./" segment of the path
     * names the folder it is in, as a browser resolves it.
     */
    public Request parse(String url, String mimeType) {
        if (url == null) {
            return null;
        }
        Request request = new Request();
        request.url = url.replace("/./", "/");
        request.parameters = new StringMultiMap();
        int query = url.indexOf('?');
        if (query == -1) {
            return request;
        }
        StringTokenizer pairs = new StringTokenizer(url.substring(query + 1), "&");
        try {
            while (pairs.hasMoreTokens()) {
                String pair = pairs.nextToken();
                int eq = pair.indexOf('=');
                String name = eq == -1 ? pair : pair.substring(0, eq);
                String value = eq == -1 ? "" : pair.substring(eq + 1);
                request.parameters.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (IllegalArgumentException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        return request;
    }
}
