/*
 * Form-style URL encoding in UTF-8, in which a space becomes "+".
 */
package cn.m4399.operate;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class StringCodec {

    private StringCodec() {
    }

    /** URL encoding in UTF-8, e.g. "a+b=" gives "a%2Bb%3D". */
    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present on Java, so this is not expected; if it happens it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
