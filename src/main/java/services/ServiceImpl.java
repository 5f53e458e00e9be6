package services;

import app.history.HistoryUrls;
import app.links.LinkParamsService;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the parameters each page was last asked with, and gives them back to a later request of
 * the same page that lacks them (a page reached again through its plain link keeps, for example,
 * the list it was opened from). Parameters of a single request (history, resume, push, ready) are
 * not kept.
 */
public class ServiceImpl implements LinkParamsService {

    public static final List<String> SINGLE_USE = Arrays.asList("onresume", "pushed", "ready");

    public final Map<String, Map> pages = new HashMap<String, Map>();

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public synchronized void populate(String id, Map params) {
        Map last = pages.get(id);
        if (last != null) {
            for (Object key : last.keySet()) {
                if (!params.containsKey(key)) {
                    params.put(key, last.get(key));
                }
            }
        }
        Map kept = new HashMap(params);
        kept.keySet().removeAll(Arrays.asList(HistoryUrls.HISTORY_PARAMS));
        kept.keySet().removeAll(SINGLE_USE);
        pages.put(id, kept);
    }
}
