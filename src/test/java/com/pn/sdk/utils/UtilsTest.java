/*
 * Checks helpers in com.pn.sdk.utils: PropertiesLoader reading assets as properties text, string
 * lookup for a chosen language, CometUtility's hashes and URL coding, and PnJwtUtil reading the
 * saved JWT. The CometUtility results are compared with values computed here using only JDK
 * classes. md5Hex gives the reference MD5 as 32 lowercase hex digits.
 */
package com.pn.sdk.utils;

import static org.junit.Assert.*;

import android.content.Context;

import com.pn.sdk.TestHost;
import com.pn.sdk.bean.PnAccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** Properties from assets, strings by language, CometUtility's signatures and the account JWT. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private static String md5Hex(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        // %032x pads with leading zeros, since BigInteger drops leading zero bytes; a digest
        // starting with 0x0a would otherwise print only 31 digits.
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void propertiesLoaderReadsAssetsAndFallsBackToEmptyOrDefault() {
        // config.json read as properties: its line  "channel": "international",
        PropertiesLoader config = new PropertiesLoader("pnsdk/config.json");
        // A JSON line parsed as properties: ':' ends the key, so the key keeps its quotes, and the
        // value keeps its quotes and trailing comma once the spaces after the colon are skipped.
        assertEquals("\"international\",", config.getProperty("\"channel\""));
        // A missing key gives an empty string, not null.
        assertEquals("", config.getProperty("\"nothing\""));
        assertEquals("dflt", config.getProperty("\"nothing\"", "dflt"));
        // A missing file gives no error, and lookups fall back to the default.
        assertEquals("dflt", new PropertiesLoader("no/such.properties").getProperty("\"channel\"", "dflt"));

        // Several files: a missing one is skipped, each adds its keys.
        PropertiesLoader several = new PropertiesLoader("no/such.properties", "pnsdk/config.json", "res/project.manifest");
        assertEquals("\"international\",", several.getProperty("\"channel\""));
        // Here the key begins with '{' and the value ends with '}', which is how a one-line JSON
        // object parses as properties.
        assertEquals("\"1\"}", several.getProperty("{\"version\""));
    }

    @Test
    public void stringByLanguageLeavesTheAppsLanguageAlone() {
        Context ctx = RuntimeEnvironment.getApplication();
        String syslang = PnUtils.getSyslang();

        assertEquals("Beetle", PnHelper.getStringByLanguage(ctx, "app_name", "tw"));
        // Looking up a "tw" string must not change the app's language, which is checked by reading
        // getSyslang before and after.
        assertEquals(syslang, PnUtils.getSyslang());
        assertEquals(Locale.TRADITIONAL_CHINESE, LocaleConfigurationWrapper.getLocale("tw"));
        // An unknown language id falls back to English.
        assertEquals(Locale.ENGLISH, LocaleConfigurationWrapper.getLocale("xx"));
    }

    @Test
    public void cometSignaturesMatchIndependentlyComputedValues() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CometUtility.md5("abc"));
        // HMAC-SHA1 of the url-decoded message, keyed with md5(md5(key) + "dGjrdfdd"), Base64, url-encoded.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(md5Hex(md5Hex("k3y") + "dGjrdfdd").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String sig = Base64.getEncoder().encodeToString(mac.doFinal("uid=7&t=1".getBytes(StandardCharsets.UTF_8)));
        // getSig receives the message still url-encoded, so it must decode it before signing to
        // match the reference.
        assertEquals(URLEncoder.encode(sig, "UTF-8"), CometUtility.getSig("uid%3D7%26t%3D1", "k3y"));

        // getWegamesSig takes the key first and the encoded message second, and hashes the key
        // followed by the decoded message.
        assertEquals(md5Hex("k3yuid=7&t=1"), CometUtility.getWegamesSig("k3y", "uid%3D7%26t%3D1"));
        // The bug-report signature hashes the fields joined by '|' in an order different from the
        // arguments, ending with a fixed constant, then hashes that digest with the timestamp
        // appended; the null first argument plays no part.
        assertEquals(md5Hex(md5Hex("s|r1|d1|en|Ann|sHtsFhdssDF") + 1700000000L),
                CometUtility.getBugReportSig(null, "r1", "Ann", 1700000000L, "s", "d1", "en"));
        // Form encoding: '+' becomes %2B, a space becomes '+', and '&' becomes %26, and urldecode
        // reverses each of these.
        assertEquals("a%2Bb+c%26", CometUtility.urlencode("a+b c&"));
        assertEquals("a+b c&", CometUtility.urldecode("a%2Bb+c%26"));
    }

    @Test
    public void parseJwtReadsTheSavedAccountAndToleratesNone() {
        String jwt = TestHost.jwt("{\"uid\":\"u1\",\"guid\":\"g1\",\"appid\":\"10001\",\"iat\":1700000000,"
                + "\"exp\":1800000000,\"provider\":\"google\",\"identifier\":\"id-9\",\"age\":17,\"idmd5\":\"abc\"}");
        PnSP.put("jwt", jwt);

        PnAccountInfo a = PnJwtUtil.parseJwt();
        assertEquals(jwt, a.getJwt());
        // Every claim is read back, the numeric age included, through its getter.
        assertEquals("u1 g1 10001 1700000000 1800000000 google id-9 17 abc", String.join(" ", a.getUid(), a.getGuid(),
                a.getAppid(), a.getIat(), a.getExp(), a.getProvider(), a.getIdentifier(), "" + a.getAge(), a.getIdmd5()));

        PnSP.put("jwt", "not-a-jwt");
        // A token that cannot be parsed, or a missing one, yields an object with null fields
        // rather than null or an exception.
        assertNull(PnJwtUtil.parseJwt().getUid());
        PnSP.remove("jwt");
        assertNull(PnJwtUtil.parseJwt().getUid());
    }
}
