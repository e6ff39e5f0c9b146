// Stand-in for the CacheWebView library, which no registry serves: the process-wide cache interceptor.
package ren.yale.android.cachewebviewlib;

public class WebViewCacheInterceptorInst {

    private static WebViewCacheInterceptorInst instance;

    private WebViewCacheInterceptor interceptor;

    public static synchronized WebViewCacheInterceptorInst getInstance() {
        if (instance == null) {
            instance = new WebViewCacheInterceptorInst();
        }
        return instance;
    }

    /** Builds the interceptor from the builder's settings; this creates the cache folder. */
    public void init(WebViewCacheInterceptor.Builder builder) {
        interceptor = new WebViewCacheInterceptor(builder);
    }

    /** The interceptor made by init, null before init. */
    public WebViewCacheInterceptor getInterceptor() {
        return interceptor;
    }
}
