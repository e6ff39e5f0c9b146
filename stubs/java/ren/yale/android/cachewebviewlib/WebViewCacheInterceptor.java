// Stand-in for the CacheWebView library, which no registry serves: a small replacement that keeps its
// configuration and creates its cache folder.
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class WebViewCacheInterceptor {

    private final Context context;
    private final File cachePath;
    private final long cacheSize;
    private final long connectTimeoutSecond;
    private final long readTimeoutSecond;
    private final CacheExtensionConfig cacheExtensionConfig;
    private final String assetsDir;

    WebViewCacheInterceptor(Builder builder) {
        this.context = builder.context;
        this.cachePath = builder.cachePath;
        this.cacheSize = builder.cacheSize;
        this.connectTimeoutSecond = builder.connectTimeoutSecond;
        this.readTimeoutSecond = builder.readTimeoutSecond;
        this.cacheExtensionConfig = builder.cacheExtensionConfig;
        this.assetsDir = builder.assetsDir;
        cachePath.mkdirs();
    }

    public Context getContext() {
        return context;
    }

    public File getCachePath() {
        return cachePath;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public long getConnectTimeoutSecond() {
        return connectTimeoutSecond;
    }

    public long getReadTimeoutSecond() {
        return readTimeoutSecond;
    }

    public CacheExtensionConfig getCacheExtensionConfig() {
        return cacheExtensionConfig;
    }

    public String getAssetsDir() {
        return assetsDir;
    }

    public static class Builder {
        private final Context context;
        /**
         * In this stub the cache path, size and timeouts start at null or zero, while the
         * CacheWebView builder gives each one a default, with the path set to a folder under the
         * app's cache directory. Here, without setCachePath, the constructor's mkdirs call throws
         * a NullPointerException.
         */
        private File cachePath;
        private long cacheSize;
        private long connectTimeoutSecond;
        private long readTimeoutSecond;
        private CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        private String assetsDir;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long seconds) {
            this.connectTimeoutSecond = seconds;
            return this;
        }

        public Builder setReadTimeoutSecond(long seconds) {
            this.readTimeoutSecond = seconds;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            this.cacheExtensionConfig = config;
            return this;
        }

        public Builder setAssetsDir(String assetsDir) {
            this.assetsDir = assetsDir;
            return this;
        }
    }
}
