package app.account;

import java.util.HashMap;
import java.util.Map;

/**
 * siteName的缓存
 *
 */
public final class SiteNameCache {
    /**
     * Created at class load, so getInstance never returns null.
     */
    private static SiteNameCache instance = new SiteNameCache();

    /**
     * siteNames
     */
    public Map<Integer, String> siteNames = new HashMap<Integer, String>();

    /**
     * SiteNameCache
     */
    private SiteNameCache() {

    }

    /**
     * getInstance
     *
     * @return SiteNameCache
     */
    public static synchronized SiteNameCache getInstance() {
        return instance;
    }

    /**
     * getSiteName
     *
     * @param siteId siteId
     * @return String
     */
    public String getSiteName(int siteId) {
        // Returns null for an unknown id; getAccountHost treats null and empty alike as a miss.
        return siteNames.get(siteId);
    }

    /**
     * putSiteName
     *
     * @param siteId siteId
     * @param siteName siteName
     */
    public void putSiteName(int siteId, String siteName) {
        // A plain HashMap with no locking; a later put for the same id replaces the name.
        siteNames.put(siteId, siteName);
    }

}
