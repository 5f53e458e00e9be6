/*
 * Records visited URLs on a stack after stripping the configured ignored parameters. push acts on
 * URL markers: a reset marker clears the stack before recording, a back-navigation marker clears
 * it and records nothing, some resources and host-marked links are skipped, and a refresh marker
 * removes an older entry for the same page after the push. removeEntries and removeLast drop
 * entries by URL prefix, newest first.
 */
package app.history;

import java.util.Stack;

// Maintains a stack-based navigation history of URLs.
public class UrlHistory implements HistoryStore {

  public static final String AMP_HOST_KEY = "&" + HistoryStore.HOST_PARAM;
  public static final String QUERY_HOST_KEY = "?" + HistoryStore.HOST_PARAM;
  public static final String AMP_FP_KEY = "&" + HistoryStore.FP_PARAM;
  public static final String QUERY_FP_KEY = "?" + HistoryStore.FP_PARAM;
  public static final String AMP_FPLM_KEY = "&" + HistoryStore.FPLM_PARAM;
  public static final String QUERY_FPLM_KEY = "?" + HistoryStore.FPLM_PARAM;
  public static final String AMP_HOST_F_KEY = "&" + HistoryStore.HOST_F_PARAM;
  public static final String QUERY_HOST_F_KEY = "?" + HistoryStore.HOST_F_PARAM;

  /**
   * May be null, which push checks; when set, it receives the raw URL rather than the stripped
   * one.
   */
  public HistoryListener listener;
  public Stack entries = new Stack();
  public String baseUrl;
  public String[] ignoredParams;

  public UrlHistory( String baseUrl, String[] ignoredParams ) {
    this.baseUrl = baseUrl;
    this.ignoredParams = ignoredParams;
  }

  public synchronized String push( String url ) {
    String cleanUrl = null;
    // A reset clears the stack first, and shouldRecord then always accepts the URL, so after a
    // reset the stack holds a single entry.
    if (isReset(url)) {
      this.entries.clear();
    }
    cleanUrl = applyParams( url );
    // shouldRecord is tested on the raw URL and may itself clear the stack for a back-navigation
    // URL.
    if (shouldRecord(url)) {
      this.entries.push( cleanUrl );
      if (listener != null) {
        listener.onPush( url );
      }
    }
    // removeLast starts one below the top, so the entry just pushed is kept and the nearest older
    // match is removed.
    if (isRefresh(url)) {
      removeLast( url );
    }
    return cleanUrl;
  }

  public String get( int index ) {
    return (String) this.entries.elementAt( index );
  }

  public boolean isReset( String url ) {
    return (url.indexOf(QUERY_HOST_F_KEY) != -1)
      || (url.indexOf(AMP_HOST_F_KEY) != -1);
  }

  public synchronized void clear() {
    this.entries.removeAllElements();
  }

  public String getBaseUrl() {
    return this.baseUrl;
  }

  public synchronized void removeEntries( String rootUrl, int maxRemove ) {
    String rootExpr = null;
    String backUrl = null;
    String entry = null;
    boolean entryMatched = false;
    int matchIdx = 0;
    int removedItems = 0;
    if (rootUrl == null) {
      rootExpr = null;
    } else {
      if (rootUrl.startsWith(this.baseUrl + "/")) {
        rootExpr = rootUrl;
      } else {
        rootExpr = this.baseUrl + "/" + rootUrl;
      }
    }
    // A null root keeps only the top entry: it is popped, the stack is cleared, and it goes back
    // through push, so the filtering and reset rules apply again; on an empty stack pop throws
    // EmptyStackException.
    if (rootExpr == null) {
      backUrl = pop();
      clear();
      push( backUrl );
    } else {
      // Scanning downward means removeAt leaves the indexes still to visit unchanged. A maxRemove
      // of zero or less never equals the count, which is at least one, so every matching entry is
      // removed.
      for (matchIdx = size() - 1; matchIdx >= 0; matchIdx--) {
        entry = get( matchIdx );
        entryMatched = false;
        if (entry.indexOf(rootExpr) == 0) {
          if ((rootExpr.length() <= entry.length())
            && rootExpr.equals(entry.substring(0, rootExpr.length()))) {
            entryMatched = true;
          }
        }
        if (entryMatched) {
          removeAt( matchIdx );
          removedItems++;
          if (maxRemove == removedItems) {
            return;
          }
        }
      }
    }
  }

  public final String applyParams( String url ) {
    String returnUrl = url;
    int index = 0;
    while (index < this.ignoredParams.length) {
      returnUrl = stripParam( returnUrl, this.ignoredParams[index] );
      index++;
    }
    return returnUrl;
  }

  public boolean shouldRecord( String url ) {
    // Reset is tested first, so a URL that carries both reset and back-navigation markers is
    // recorded and the stack is not cleared here.
    if (isReset(url)) {
      return true;
    }
    if (isBackNav(url)) {
      // back navigation forgets the whole stack
      this.entries.clear();
      return false;
    }
    if (url.indexOf(".svg") != -1) {
      return false;
    }
    if (url.indexOf("goBack") != -1) {
      return false;
    } else if (url.indexOf("bh?") != -1) {
      return false;
    } else if (url.indexOf("bb?") != -1) {
      return false;
    } else if (url.indexOf(".xml") != -1) {
      return false;
    } else if (url.indexOf(AMP_HOST_KEY) != -1) {
      return false;
    } else if (url.indexOf(QUERY_HOST_KEY) != -1) {
      return false;
    } else if (url.startsWith("/Cam/NC/") || url.startsWith("/Cam/lf/")) {
      return false;
    }
    return true;
  }

  public final boolean isBackNav( String url ) {
    return (url.indexOf(AMP_FP_KEY) != -1) || (url.indexOf(QUERY_FP_KEY) != -1);
  }

  public final boolean isRefresh( String url ) {
    return (url.indexOf(AMP_FPLM_KEY) != -1)
      || (url.indexOf(QUERY_FPLM_KEY) != -1);
  }

  public void removeAt( int index ) {
    this.entries.removeElementAt( index );
  }

  public final String stripParam( String url, String name ) {
    int startIdx = -1;
    String key = name + "=";
    String delim = "?" + key;
    String deflt = "&" + key;
    // Only the first occurrence is removed, with '&name=' looked for before '?name='. Example:
    // stripping a from 'p?a=1&b=2' finds '?a=' at 1 and the next '&' at 5, leaving 'p&b=2', and
    // that '&' is then turned into '?', giving 'p?b=2'.
    startIdx = url.indexOf(deflt);
    if (startIdx == -1) // try to see if this is first param
    {
      startIdx = url.indexOf(delim);
    }
    // clean up formatting if found
    if (startIdx != -1) {
      int endIdx = url.indexOf("&", startIdx + key.length() + 1);
      // check for last param (no & below)
      if (endIdx == -1) {
        url = url.substring(0, startIdx);
      } else {
        url = url.substring(0, startIdx)
          + url.substring(endIdx, url.length());
      }
      // change the first to a question mark if necessary
      endIdx = url.indexOf("&");
      if ((url.indexOf("?") == -1) && (endIdx != -1)) {
        url = url.substring(0, endIdx) + "?" + url.substring(endIdx + 1);
      }
    }
    return url;
  }

  public synchronized void removeLast( String rootUrl ) {
    String rootExpr = null;
    if ((rootUrl == null) || (rootUrl.length() == 0)) {
      return;
    }
    if (rootUrl.startsWith(this.baseUrl)) {
      rootExpr = rootUrl;
    } else {
      rootExpr = this.baseUrl + "/" + rootUrl;
    }
    // absolute URLs are matched without their query
    if (rootUrl.startsWith(this.baseUrl)) {
      int lastIndex = rootExpr.indexOf("?");
      if (lastIndex != -1) {
        rootExpr = rootExpr.substring(0, lastIndex);
      }
    }
    for (int index = size() - 2; index >= 0; index--) {
      String entry = get( index );
      if (entry.indexOf(rootExpr) == 0) {
        removeAt( index );
        break;
      }
    }
  }

  public String peek() {
    return (String) this.entries.peek();
  }

  public String pop() {
    return (String) this.entries.pop();
  }

  public int size() {
    return this.entries.size();
  }
}
