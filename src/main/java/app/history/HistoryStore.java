package app.history;

import app.info.AppInfo;
import app.server.StringStack;

// Navigation stack of visited URLs.
public interface HistoryStore extends StringStack {

  /**
   * Each constant ends with AppInfo.paramSuffix(); UrlHistory prefixes them with '?' or '&' so
   * that only a whole query parameter matches.
   */
  public static final String FP_PARAM = "h=fp" + AppInfo.paramSuffix();
  public static final String NO_PARAM = "no" + AppInfo.paramSuffix();
  public static final String HOST_PARAM = "h=" + NO_PARAM;
  public static final String FPLM_PARAM = "h=fplm" + AppInfo.paramSuffix();
  public static final String F_PARAM = "f" + AppInfo.paramSuffix();
  public static final String HOST_F_PARAM = "h=" + F_PARAM;
  /** The marker of the page links that a router builds: not recorded. */
  public static final String MODE_PARAM = HOST_PARAM;

  boolean isReset(String url);

  String getBaseUrl();

  void removeEntries( String rootUrl, int count );

  default String getUrl( int index ) {
    return get( index );
  }

  default String add( String url ) {
    return push( url );
  }

  /** Drops the last count entries of the page at url: the page keeps out of the history. */
  default void putUrl( String url, int count ) {
    removeEntries( url, count );
  }
}
