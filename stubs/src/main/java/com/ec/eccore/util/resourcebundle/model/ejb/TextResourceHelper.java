package com.ec.eccore.util.resourcebundle.model.ejb;

import java.text.MessageFormat;

/** Stand-in for the framework's TextResourceHelper: screen texts with {0}-style parameters, escaped for scripts. */
public class TextResourceHelper {

    public String doTranslation(String text) {
        return text;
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
