/*
 * Keeps the URL history store as an application-context attribute and derives a relative
 * back-navigation URL from it. setHistory and getHistory share one attribute key, so the store
 * must be set before the other methods cast and use it. buildBackUrl pops the target entry,
 * rewrites its pushed and TS parameters, escapes it, adds gb=1 and then applies the caller's
 * parameters.
 */
package app.history;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import app.container.AppContext;
import app.server.StringStack;

// Stores the URL history in the application context and builds back-navigation URLs.
public final class HistoryUrls {

  public static String HOME_PATH = "/getHomePage";
  public static String GB_QUERY = "?gb=1";
  public static String GB_PARAM = "&gb=1";
  public static String[] HISTORY_PARAMS = { "h", "gb", "TS" };

  /**
   * Copies the array one slot longer and assigns the new reference to the static, so code still
   * holding the earlier array does not see the added name.
   */
  public static void addHistoryParam( String paramName ) {
    HISTORY_PARAMS = Arrays.copyOf(HISTORY_PARAMS, HISTORY_PARAMS.length + 1);
    HISTORY_PARAMS[HISTORY_PARAMS.length - 1] = paramName;
  }

  public static void clearHistory( AppContext context ) {
    HistoryStore history = getHistory( context );
    history.clear();
  }

  /**
   * Nothing is added here: matching entries are removed through the store's removeEntries with a
   * count of one.
   */
  public static void pushHistory( AppContext context, String url ) {
    HistoryUrls.removeHistory( context, url, 1 );
  }

  public static void removeHistory( AppContext context, String url, int count ) {
    HistoryStore history = HistoryUrls.getHistory( context );
    history.removeEntries( url, count );
  }

  public static HistoryStore getHistory( AppContext context ) {
    return (HistoryStore) context.getAttribute( "URL_HISTORY" );
  }

  @SuppressWarnings( "unchecked" )
  public static String buildBackUrl( HistoryStore history, Map params ) {
    String backUrl = null;
    String entry = null;
    int amperIdx = 0;
    int queryDelim = 0;
    int pushIdx = 0;
    int pushEnd = 0;
    int timeIdx = 0;
    // Locking the store makes the pops and reads one step; a UrlHistory's synchronized methods
    // lock this same monitor.
    synchronized (history) {
      if (history.size() > 0) {
        // The top entry comes off first; unless it is a reset URL, which then becomes the target
        // itself, a second pop yields the page before it.
        backUrl = history.pop();
        if (!history.isReset(backUrl)) {
          if (history.size() >= 1) {
            backUrl = history.pop();
          } else if (history.size() == 1) {
            backUrl = history.peek();
          } else {
            backUrl = history.getBaseUrl() + HOME_PATH + "?TS="
              + System.currentTimeMillis();
          }
        }
        // handle as relative
        backUrl = "." + backUrl.substring( history.getBaseUrl().length() );
        // remove the pushed parameter
        pushIdx = backUrl.indexOf( "pushed=" );
        // The entry is taken to begin with the base URL. Example: with base 'B', entry
        // 'B/a?pushed=1' gives './a?pushed=1'; no '&' follows, so pushEnd is 0, the URL becomes
        // './a?' and the trailing '?' is dropped, leaving './a'.
        if (pushIdx != -1) {
          pushEnd = backUrl.substring( pushIdx + 1 ).indexOf( "&" );
          if (pushEnd != -1) {
            pushEnd = backUrl.substring( pushIdx + 1 )
              .substring( pushEnd ).length();
          } else {
            pushEnd = 0;
          }
          backUrl = backUrl.substring( 0, pushIdx )
            + backUrl.substring( backUrl.length() - pushEnd );
          if (backUrl.endsWith( "?" )) {
            backUrl = backUrl.substring( 0, backUrl.length() - 1 );
          }
        }
        // update the time stamp querystring
        timeIdx = backUrl.indexOf( "&TS=" );
        if (timeIdx == -1) {
          timeIdx = backUrl.indexOf( "?TS=" );
        }
        // pushEnd is reused as the length of the tail from the next '&'. Example: './p?TS=5&x=1'
        // keeps './p?TS=', inserts the current milliseconds and appends '&x=1'.
        if (timeIdx != -1) {
          pushEnd = backUrl.substring( timeIdx + 1 ).indexOf( "&" );
          if (pushEnd != -1) {
            pushEnd = backUrl.substring( timeIdx + 1 )
              .substring( pushEnd ).length();
          } else {
            pushEnd = 0;
          }
          backUrl = backUrl.substring( 0, timeIdx + 4 )
            + System.currentTimeMillis()
            + backUrl.substring( backUrl.length() - pushEnd );
        } else {
          backUrl = backUrl + ((backUrl.indexOf( '?' ) != -1) ? "&" : "?")
            + "TS=" + System.currentTimeMillis();
        }
        backUrl = encodeUrl( backUrl );
      } else {
        // relative, as the back URLs above
        backUrl = "." + HOME_PATH + "?TS="
          + System.currentTimeMillis();
      }
    }
    // indicate back navigation has been performed
    if ((backUrl.indexOf( GB_QUERY ) == -1)
      && (backUrl.indexOf( GB_PARAM ) == -1)) {
      backUrl += GB_PARAM;
    } // add specified parameters
    if ((params != null) && (params.size() != 0)) {
      Iterator keys = params.keySet().iterator();
      while (keys.hasNext()) {
        String key = (String) keys.next();
        // An h entry whose value equals NO_PARAM is skipped, so that value is never written into
        // the back URL.
        if ("h".equals( key )
          && HistoryStore.NO_PARAM.equals( (String) params.get( key ) )) {
          continue;
        }
        // Matches the key as a parameter name after '?' or '&' and rewrites the value after the key
        // and '='; the tail from the next '&' is kept.
        amperIdx = backUrl.indexOf( "&" + key + "=" );
        if (amperIdx == -1) {
          amperIdx = backUrl.indexOf( "?" + key + "=" );
        }
        if (amperIdx != -1) {
          amperIdx++;
          queryDelim = backUrl.substring( amperIdx + 1 ).indexOf( "&" );
          entry = "";
          if (queryDelim != -1) {
            entry = backUrl.substring( amperIdx + 1 ).substring(
              queryDelim );
          }
          // amperIdx was moved onto the key's first character. Example: for './p?a=1&b=2' with a
          // mapped to 9, '?a=' is found at 3, amperIdx becomes 4, the kept tail is '&b=2' and the
          // result is './p?a=9&b=2'.
          backUrl = backUrl.substring( 0, amperIdx + key.length() + 1 )
            + (String) params.get( key ) + entry;
        } else // param is not currently in URL, just add it
        {
          // A key not in the URL is appended with '?' when no query exists yet, otherwise with
          // '&'; each value is inserted as given, without escaping.
          backUrl = backUrl + ((backUrl.indexOf( '?' ) != -1) ? "&" : "?")
            + key + "=" + (String) params.get( key );
        }
      }
    }
    return backUrl;
  }

  public static String getLastUrl( AppContext context ) {
    String lastUrl = null;
    StringStack history = HistoryUrls.getHistory( context );
    if (history.size() < 1) {
      return null;
    }
    lastUrl = history.get( history.size() - 1 );
    return lastUrl;
  }

  // escapes '+' and '#'
  public static String encodeUrl( String url ) {
    // Each loop replaces the first remaining match until none is left; neither replacement
    // contains '+' or '#', so both loops end, turning 'a+b#c' into 'a%2Bb%23c'.
    StringBuffer returnUrl = new StringBuffer( url.length() );
    returnUrl.append( url );
    int plusIdx = 0;
    while ((plusIdx = returnUrl.indexOf( "+" )) != -1) {
      returnUrl.replace( plusIdx, plusIdx + 1, "%2B" );
    }
    int poundIdx = 0;
    while ((poundIdx = returnUrl.indexOf( "#" )) != -1) {
      returnUrl.replace( poundIdx, poundIdx + 1, "%23" );
    }
    return returnUrl.toString();
  }

  public static void setHistory(
    AppContext context,
    HistoryStore history ) {
    context.setAttribute( "URL_HISTORY", history );
  }
}
