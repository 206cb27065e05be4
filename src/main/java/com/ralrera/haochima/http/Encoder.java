/*
 * URL-encodes a value as UTF-8. UTF-8 is always supported, so the checked exception is rethrown
 * unchecked.
 */
package com.ralrera.haochima.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 请求参数编码
 */
public class Encoder {

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
