package app.portal;

import app.slideshow.model.NamedItem;

import svg.SvgDocument;

import app.render.SvgResult;

import app.http.HttpResponse;

import java.io.IOException;
import java.io.PrintWriter;

/** Writes responses to the client. */
public abstract class ResponseWriter {

    public String errorUrl = null;

    public ResponseWriter() {}

    /**
     * The error URL is taken from the URLToGoWhenError property, with "3000" passed as
     * defaultSource.
     */
    public ResponseWriter(boolean useDefault, PortalContext runtime) {
        setErrorUrl(useDefault,
                runtime.getProperty("URLToGoWhenError"),
                "3000");
    }

    /**
     * Sends an error to the client.
     * 
     * @param response response to write to
     * @param message error message
     * @param errorUrl URL to go to on error
     */
    public abstract void sendError(HttpResponse response, String message,
			String errorUrl);

    /**
     * Sets the configuration parameters using session data.
     * 
     * @param useDefault
     * @param session
     */
    public void configureError(boolean useDefault, PortalContext session) {

        setErrorUrl(useDefault,
                session.getProperty("URLToGoWhenError"),
                "3000");
    }

    public void setErrorUrl(boolean useDefault, String errorUrlFromSession, String defaultSource) {
        errorUrl = errorUrlFromSession;
    }

    /** sends the error with the configured error URL */
    public void writeError(HttpResponse response, String message) {
        // errorUrl is null after the no-argument constructor until configureError or setErrorUrl
        // runs.
        sendError(response, message, errorUrl);
    }

    /** writes the item's base name as HTML **/
    public void writeResult(HttpResponse response, NamedItem resultFormat) throws IOException {
    	writeHtml(response, resultFormat.getBaseName());
    }

    /**
     * The writer is closed afterwards, so nothing more can be written to this response.
     */
    public void writeHtml(HttpResponse response, String content) throws IOException {
        response.setContentType("text/html");
        PrintWriter writer = response.getWriter();
        writer.println(content);
        writer.close();
    }

    public void writeSvg(HttpResponse response, SvgDocument svg) throws IOException {

        response.setContentType("image/svg+xml");
        final PrintWriter writer = response.getWriter();

        writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");

        writer.write(svg.getRoot().toXml());

        // Closing the writer ends the response after the declaration and the root's XML.
        writer.close();
    }

	public void writeSvgResult(HttpResponse response, SvgResult svgResult) throws IOException {

        response.setContentType("image/svg+xml");
        final PrintWriter writer = response.getWriter();

        String result = svgResult.getSvg();
        // A null or empty SVG still sets the SVG content type, then closes the response with an
        // empty body.
        if (result != null && result.length() != 0) {

            writer.write("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>");
            writer.write(result);
        }

        writer.close();
    }
}
