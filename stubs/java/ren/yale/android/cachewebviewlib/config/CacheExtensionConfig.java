// Stand-in for the CacheWebView library, which no registry serves: the file extensions to cache.
package ren.yale.android.cachewebviewlib.config;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class CacheExtensionConfig {

    private final Set<String> extensions = new LinkedHashSet<>();

    /** Adds an extension, given with or without its leading dot. */
    public CacheExtensionConfig addExtension(String extension) {
        extensions.add(extension.startsWith(".") ? extension.substring(1) : extension);
        return this;
    }

    public Set<String> getExtensions() {
        return Collections.unmodifiableSet(extensions);
    }
}
