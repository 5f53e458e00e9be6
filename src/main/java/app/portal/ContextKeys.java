/*
 * Constants used to look up values in the portal context. Each String key and each Key gets its id
 * from AppInfo.nextId when the interface is first initialized, in declaration order. Names
 * assigned from another constant are aliases of the same object, so a value set under one name is
 * read under any of its aliases; KEY_RESPONSE_WRITER is the same string as KEY_LABEL.
 */
package app.portal;

import app.info.AppInfo;

/** Some keys to extract objects from the portal context. */
public interface ContextKeys {

    /**
     * Plain string ids, unlike the Key objects below that are passed to getAttribute and
     * setAttribute.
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
     * BaseSession stores values under each Key's id string, so aliases of one Key reach the same
     * entry.
     */
    PortalContext.Key ATTR_USER = new PortalContext.Key();

    PortalContext.Key ATTR_LOCALE = new PortalContext.Key();

    PortalContext.Key ATTR_POSITION = new PortalContext.Key();

    String KEY_SESSION = AppInfo.nextId();
    /**
     * Shares the string of PortalContext.DEFAULT_VALUE instead of drawing a new id.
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

    /**
     * Attributes of the portal context, each set under its first name; the names that follow it
     * are the same key, read under the names that their readers use.
     */
    PortalContext.Key KEY_APP_PATHS = new PortalContext.Key();
    /**
     * Four aliases of KEY_APP_PATHS, all naming the same Key object.
     */
    PortalContext.Key KEY_PATHS = KEY_APP_PATHS;
    PortalContext.Key PATHS = KEY_APP_PATHS;
    PortalContext.Key APPLICATION_PATHS = KEY_APP_PATHS;
    PortalContext.Key APPLICATION_PATHS_KEY = KEY_APP_PATHS;

    PortalContext.Key KEY_CONTEXT = new PortalContext.Key();
    /**
     * Three aliases of KEY_CONTEXT.
     */
    PortalContext.Key KEY_APP_CONTEXT = KEY_CONTEXT;
    PortalContext.Key APP_CONTEXT = KEY_CONTEXT;
    PortalContext.Key CONTEXT_KEY = KEY_CONTEXT;

    /** The settings; the player's settings object also holds its activity. */
    PortalContext.Key KEY_SETTINGS = new PortalContext.Key();
    /**
     * Six aliases of KEY_SETTINGS, including KEY_CONFIG, so an attribute set as settings is also
     * what is read as config, page holder or activity holder.
     */
    PortalContext.Key SETTINGS = KEY_SETTINGS;
    PortalContext.Key SETTINGS_KEY = KEY_SETTINGS;
    PortalContext.Key settingsKey = KEY_SETTINGS;
    PortalContext.Key ACTIVITY_HOLDER = KEY_SETTINGS;
    PortalContext.Key KEY_PAGE_HOLDER = KEY_SETTINGS;
    PortalContext.Key KEY_CONFIG = KEY_SETTINGS;

    PortalContext.Key KEY_PATH_RESOLVER = new PortalContext.Key();
    /**
     * Alias of KEY_PATH_RESOLVER; KEY_RESOLVER below is a separate Key.
     */
    PortalContext.Key PATH_RESOLVER_KEY = KEY_PATH_RESOLVER;

    PortalContext.Key KEY_RESOLVER = new PortalContext.Key();
    PortalContext.Key RESOLVER_KEY = KEY_RESOLVER;

    PortalContext.Key KEY_CALLBACK_HANDLER = new PortalContext.Key();
    /**
     * Three aliases of KEY_CALLBACK_HANDLER, so message and command handlers share one attribute
     * entry.
     */
    PortalContext.Key MESSAGE_HANDLER = KEY_CALLBACK_HANDLER;
    PortalContext.Key KEY_MESSAGE_HANDLER = KEY_CALLBACK_HANDLER;
    PortalContext.Key KEY_COMMAND_HANDLER = KEY_CALLBACK_HANDLER;

    PortalContext.Key KEY_RESOURCES = new PortalContext.Key();
    /**
     * Alias of KEY_RESOURCES.
     */
    PortalContext.Key KEY_RESOURCE_INDEX = KEY_RESOURCES;

    PortalContext.Key KEY_LINK_FACTORY = new PortalContext.Key();
    /**
     * Separate Keys with no aliases.
     */
    PortalContext.Key CATEGORY_FILTER_KEY = new PortalContext.Key();
    PortalContext.Key DATA_KEY = new PortalContext.Key();
    PortalContext.Key KEY_GEO_RESOLVER = new PortalContext.Key();
    PortalContext.Key KEY_RESULTS = new PortalContext.Key();

    /** Key of the response writer in the application context. */
    String KEY_RESPONSE_WRITER = KEY_LABEL;
}
