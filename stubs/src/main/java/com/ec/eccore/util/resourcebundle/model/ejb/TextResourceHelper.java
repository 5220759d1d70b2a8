package com.ec.eccore.util.resourcebundle.model.ejb;

import com.ec.eccore.util.sql.ConnectionFactory;
import com.ec.pf.screenlet.common.model.web.ScreenArgUtils;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;

/**
 * Stand-in for the framework's TextResourceHelper: screen texts translated into the user's language (as
 * ScreenArgUtils.getLanguage reads it) from the EC_TRANSLATION rows that ecdp_language.translate
 * reads, with {0}-style parameters, escaped for scripts.
 */
public class TextResourceHelper {

    /** The text in the user's language; a text without a translation comes back as it is. */
    public String doTranslation(String text) {
        String language = ScreenArgUtils.getLanguage();
        try (Connection conn = ConnectionFactory.getConnection();
                PreparedStatement stmt = conn.prepareStatement(
                        "SELECT TRANSLATED_TEXT FROM EC_TRANSLATION WHERE SOURCE_TEXT = ? AND LANGUAGE_CODE = ?")) {
            stmt.setString(1, text);
            stmt.setString(2, language);
            try (ResultSet rs = stmt.executeQuery()) {
                String translated = rs.next() ? rs.getString(1) : null;
                return translated == null ? text : translated;
            }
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
