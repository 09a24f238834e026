/*
 * Builds and reads the XML messages of a payment order exchange. geNonceStr makes a random
 * 32-character string, and createSign turns a sorted parameter map plus a key into an upper-case
 * MD5 signature. MaptoXml wraps a map as flat children of <xml>, buildRequest POSTs that text
 * through SendHttp.post, and readStringXmlOut turns a flat reply back into a map. The steps chain
 * as sign, XML, POST, parse, but each method stands alone and shares no state except the random
 * generator.
 */
package com.priterel.carpoolp.wxapi;

import android.util.Xml;

import com.priterel.carpoolp.web.SendHttp;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;

/**
 * Helpers for the WeChat Pay order request: nonce, XML body, POST, XML reply and signature.
 */
public class Util {

    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * Used only by geNonceStr; each Util instance has its own generator.
     */
    private final SecureRandom random = new SecureRandom();

    public String geNonceStr() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            // Each of the 32 characters is drawn uniformly from the 62 letters and digits.
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public String MaptoXml(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : map.entrySet()) {
            // Keys and values are inserted as given, and tag order follows the map's iteration
            // order.
            sb.append('<').append(e.getKey()).append('>').append(e.getValue())
                    .append("</").append(e.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }

    /**
     * Blocking POST of the XML (the caller runs it off the main thread); the reply body, or ""
     * on failure.
     */
    public String buildRequest(String url, String xml) {
        return new SendHttp().post(url, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The children of the root <xml> element as a mutable map; empty when the input is no such XML.
     */
    public Map<String, String> readStringXmlOut(String xml) {
        Map<String, String> map = new HashMap<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            // depth counts open elements: the root <xml> is at 1 and its children are at 2, so
            // only the children become keys.
            int depth = 0;
            String name = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    depth++;
                    if (depth == 2) {
                        name = parser.getName();
                        // Starting with "" keeps children that have no text in the map and gives
                        // the append below a base.
                        map.put(name, "");
                    }
                } else if (event == XmlPullParser.TEXT && depth == 2 && name != null) {
                    // Appending gathers every text event seen at depth 2 under the current child,
                    // so text split into several events ends up whole.
                    map.put(name, map.get(name) + parser.getText());
                } else if (event == XmlPullParser.END_TAG) {
                    depth--;
                }
            }
        } catch (Exception e) {
            // Entries parsed before the error are dropped, so the caller gets either a complete
            // map or an empty one.
            map.clear();
        }
        return map;
    }

    /**
     * "k=v&..." over the sorted non-empty values except sign, then "&key=apiKey", MD5 upper-case.
     */
    public static String createSign(String charset, SortedMap<Object, Object> params, String apiKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> e : params.entrySet()) {
            Object v = e.getValue();
            // Null values, empty values and the sign key are skipped, and keys come in the
            // SortedMap's order. Example: {appid=a, body="", mch_id=m, sign=x} with key K gives
            // "appid=a&mch_id=m&key=K".
            if (v == null || "".equals(v) || "sign".equals(e.getKey())) continue;
            sb.append(e.getKey()).append('=').append(v).append('&');
        }
        sb.append("key=").append(apiKey);
        try {
            String md5 = MD5.getMessageDigest(sb.toString().getBytes(charset));
            // Returns null when MD5 is unavailable; an unknown charset name throws and also ends
            // in null.
            return md5 == null ? null : md5.toUpperCase();
        } catch (Exception e) {
            return null;
        }
    }
}
