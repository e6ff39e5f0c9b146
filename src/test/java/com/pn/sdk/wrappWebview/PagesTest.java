/*
 * Reads the bundled HTML pages as text and checks them against JsApi. Each page in PAGES must
 * exist under the asset folder behind JsApi.HTML_BASE_PATH and must send at least one method, and
 * every method name it sends must be one JsApi handles. Scripts a page includes with <script src>
 * are appended to its text before scanning, so calls made in shared scripts count for that page.
 * Handled names come by reflection from JsApi's non-static String fields named API_*, on an
 * instance built with null arguments.
 */
package com.pn.sdk.wrappWebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The pages are only read here (Robolectric runs no page script): where they are, what they send. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Page names without ".html", all read from the same asset folder.
     */
    private static final String[] PAGES = {"init", "main", "wait", "toast", "antiaddiction", "payment",
            "navigate", "appreview", "storereview", "requestlogin"};
    /** PnSDK.call('x', ...) / PnSDK.send('x', ...) in pages, call('x' / send('x' inside pnsdk.js. */
    private static final Pattern SENT = Pattern.compile("\\b(?:call|send)\\(\\s*'([A-Za-z]+)'");
    /**
     * Matches only src attributes written with double quotes, directly after "<script".
     */
    private static final Pattern INCLUDED = Pattern.compile("<script src=\"([^\"]+)\"");

    /** Each page is where the Java side loads it, and every method it or its scripts send is one JsApi handles. */
    @Test
    public void everyPageLoadsFromJsApiBaseAndSendsOnlyHandledMethods() throws Exception {
        Set<String> handled = handledMethods();
        String dir = JsApi.HTML_BASE_PATH.substring("file:///android_asset/".length());
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        List<String> problems = new ArrayList<>();
        for (String page : PAGES) {
            String text = read(assets, dir + page + ".html");
            Matcher include = INCLUDED.matcher(text);
            while (include.find()) {
                // Included paths are resolved against the pages' folder, and their text joins the
                // page's before scanning.
                text += read(assets, dir + include.group(1));
            }
            Set<String> sent = new HashSet<>();
            Matcher m = SENT.matcher(text);
            while (m.find()) {
                sent.add(m.group(1));
            }
            if (sent.isEmpty()) {
                problems.add(page + " sends nothing");
            }
            for (String method : sent) {
                if (!handled.contains(method)) {
                    problems.add(page + " sends unhandled '" + method + "'");
                }
            }
        }
        // Comparing with an empty list makes a failure print every problem found, not just the
        // first.
        assertEquals(new ArrayList<String>(), problems);
    }

    /** JsApi's API_* names: the cases of its switch. */
    private static Set<String> handledMethods() throws IllegalAccessException {
        // Instance fields need an object to be read. Only the field values are used.
        JsApi api = new JsApi((WebView) null, null);
        Set<String> names = new HashSet<>();
        for (Field f : JsApi.class.getDeclaredFields()) {
            if (f.getName().startsWith("API_") && f.getType() == String.class
                    && !Modifier.isStatic(f.getModifiers())) {
                f.setAccessible(true);
                names.add((String) f.get(api));
            }
        }
        // Makes sure the reflection found the names at all, so an empty set cannot make every page
        // fail for the wrong reason.
        assertTrue(names.contains("login"));
        return names;
    }

    private static String read(AssetManager assets, String path) throws IOException {
        try (InputStream in = assets.open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
