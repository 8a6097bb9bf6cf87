/*
 * Stand-in for the vendor SDK's cloud addresses. They all lie under the base URL that the system
 * property "blcloud.url" or the environment variable BLCLOUD_URL gives (by default the cloud
 * stand-in on this machine, http://localhost:8090).
 */
package cn.com.broadlink.base;

public final class BLApiUrls {
    private BLApiUrls() {
    }

    public static String base() {
        String env = System.getenv("BLCLOUD_URL");
        return System.getProperty("blcloud.url", env != null ? env : "http://localhost:8090");
    }

    /** A path is taken under the base URL; a full URL stays as it is. */
    public static String url(String path) {
        return path.startsWith("/") ? base() + path : path;
    }

    public static final class APPFront {
        public static String URL_ADD_CLOUD_TIMER() { return base() + "/timer/add"; }
        public static String URL_DEL_CLOUD_TIMER() { return base() + "/timer/delete"; }
        public static String URL_MODIFY_CLOUD_TIMER() { return base() + "/timer/modify"; }
        public static String URL_QUERY_CLOUD_TIMER() { return base() + "/timer/query"; }
        public static String URL_ADD_SCENE() { return base() + "/scene/add"; }
        public static String URL_DEL_SCENE() { return base() + "/scene/delete"; }
        public static String URL_MODIFY_SCENE() { return base() + "/scene/modify"; }
        public static String URL_MOVE_SCENE_BASE() { return base() + "/scene/move"; }
        public static String URL_CONTROL_SCENE() { return base() + "/scene/control"; }
        public static String URL_CANCEL_SCENE() { return base() + "/scene/cancel"; }
        public static String URL_QUERY_SCENE_HISTORY() { return base() + "/scene/history"; }
        public static String URL_QUERY_SCENE_DETAIL() { return base() + "/scene/detail"; }
        public static String URL_QUERY_SCENE_CURRENT() { return base() + "/scene/current"; }
        public static String URL_ADD_LINKAGE() { return base() + "/linkage/add"; }
        public static String URL_DEL_LINKAGE() { return base() + "/linkage/delete"; }
        public static String URL_QUERY_LINKAGE() { return base() + "/linkage/query"; }
        public static String URL_UPSET_LINKAGE_TRIGGER() { return base() + "/linkage/trigger/upsert"; }
        public static String URL_DEL_LINKAGE_TRIGGER() { return base() + "/linkage/trigger/delete"; }
    }

    public static final class APPManager {
        public static String QUERY_BRADN_LIST() { return base() + "/product/brands"; }
        public static String QUERY_PRODUCT_LIST_BY_BRADN() { return base() + "/product/products"; }
    }
}
