package com.ec.eccore.util.resourcebundle.model.ejb;

import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.eccore.util.sql.OraclePackages;
import com.ec.pf.screenlet.common.model.web.ScreenArgUtils;
import java.sql.Connection;
import java.text.MessageFormat;

/**
 * Stand-in for the framework's TextResourceHelper: screen texts translated into the user's language (as
 * ScreenArgUtils.getLanguage reads it) by the same rows as ecdp_language.translate, with {0}-style parameters,
 * escaped for scripts.
 */
public class TextResourceHelper {

    /** The text in the user's language; a text without a translation comes back as it is. */
    public String doTranslation(String text) {
        try (Connection conn = ConnectionFactory.getConnection()) {
            return OraclePackages.translate(conn, text, ScreenArgUtils.getLanguage());
        } catch (Exception e) {
            throw new IllegalStateException("Cannot translate " + text + ": " + e.getMessage(), e);
        }
    }

    public String doTranslation(String text, Object[] params) {
        return params == null || params.length == 0 ? doTranslation(text) : MessageFormat.format(doTranslation(text), params);
    }

    /** Escapes a text for a JavaScript string literal; characters past ASCII become \\uXXXX. */
    public static String encodeUnicode(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\'' || c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 32 || c > 126) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
