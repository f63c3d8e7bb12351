package de.prilavik.confluence.service;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Encodings of user texts: HTML escaping for the PDF export and the reversible encoding of instance values in macro parameters.
 */
public final class EncodingService {

    private EncodingService() {
    }

    /**
     * Escapes the characters that would start markup (&amp;, &lt;, &gt;) in text put between HTML tags.
     * Quotes stay, so quoted user keys in a value string can still be found.
     */
    public static String htmlEscapeSpecialCharacters(final String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Encodes ("encode") or decodes ("decode") a value the way encodeURIComponent/decodeURIComponent do,
     * so it can be stored in a macro parameter.
     */
    public static String customStringEncoding(final String mode, final String value) {
        switch (mode) {
            case "encode":
                return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
            case "decode":
                return URLDecoder.decode(value.replace("+", "%2B"), StandardCharsets.UTF_8);
            default:
                throw new IllegalArgumentException("Unknown encoding mode: " + mode);
        }
    }
}
