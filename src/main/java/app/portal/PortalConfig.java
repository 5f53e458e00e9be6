package app.portal;

import resource.StreamOpener;

/** The configuration of the portal: where its files are read. */
public interface PortalConfig {

    StreamOpener getSource();
}
