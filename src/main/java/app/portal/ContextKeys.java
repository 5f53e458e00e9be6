package app.portal;

import app.info.AppInfo;

/** Some keys to extract objects from the portal context. */
public interface ContextKeys {

    /**
     * Every key value is drawn from AppInfo.nextId when the interface is first initialized.
     * Compare keys only through these constants, never by literal.
     */
    String KEY_ID = AppInfo.nextId();
    String KEY_NAME = AppInfo.nextId();
    String KEY_TYPE = AppInfo.nextId();
    String KEY_URL = AppInfo.nextId();
    String KEY_LABEL = AppInfo.nextId();
    String KEY_ICON = AppInfo.nextId();
    String KEY_COLOR = AppInfo.nextId();
    String KEY_ORDER = AppInfo.nextId();
    String KEY_VISIBLE = AppInfo.nextId();
    String KEY_TITLE = AppInfo.nextId();
    String KEY_SIZE = AppInfo.nextId();
    String KEY_FILTER = AppInfo.nextId();
    String KEY_SORT = AppInfo.nextId();
    String KEY_PAGE = AppInfo.nextId();
    String KEY_LIMIT = AppInfo.nextId();
    String KEY_OFFSET = AppInfo.nextId();
    String KEY_QUERY = AppInfo.nextId();

    /**
     * Each attribute key is a distinct Key instance with its own id, for use with getAttribute and
     * setAttribute.
     */
    PortalContext.Key ATTR_USER = new PortalContext.Key();

    PortalContext.Key ATTR_LOCALE = new PortalContext.Key();

    PortalContext.Key ATTR_POSITION = new PortalContext.Key();

    String KEY_SESSION = AppInfo.nextId();
    /**
     * Reuses PortalContext.DEFAULT_VALUE instead of drawing a new id, so both constants are equal.
     */
    String KEY_DEFAULT = PortalContext.DEFAULT_VALUE;

    PortalContext.Key ATTR_MAP = new PortalContext.Key();

    PortalContext.Key ATTR_LAYERS = new PortalContext.Key();

    PortalContext.Key ATTR_CATEGORIES = new PortalContext.Key();

    PortalContext.Key ATTR_FILTER = new PortalContext.Key();

    PortalContext.Key ATTR_SELECTION = new PortalContext.Key();

    PortalContext.Key ATTR_ROUTE = new PortalContext.Key();

    PortalContext.Key ATTR_VIEW = new PortalContext.Key();

    PortalContext.Key ATTR_SCALE = new PortalContext.Key();

    PortalContext.Key ATTR_CENTER = new PortalContext.Key();

    PortalContext.Key ATTR_BOUNDS = new PortalContext.Key();

    PortalContext.Key ATTR_STYLE = new PortalContext.Key();

    PortalContext.Key ATTR_LEGEND = new PortalContext.Key();

    PortalContext.Key ATTR_HISTORY = new PortalContext.Key();
}
