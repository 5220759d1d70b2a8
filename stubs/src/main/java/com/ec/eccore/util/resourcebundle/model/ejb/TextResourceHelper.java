package com.ec.eccore.util.resourcebundle.model.ejb;

/** Stand-in for the framework class TextResourceHelper (not in this tree). */
public class TextResourceHelper {
    public TextResourceHelper() {
    }
    public String doTranslation(String text) {
        throw new UnsupportedOperationException("TextResourceHelper.doTranslation");
    }
    public String doTranslation(String text, Object[] params) {
        throw new UnsupportedOperationException("TextResourceHelper.doTranslation");
    }
    public static String encodeUnicode(String text) {
        throw new UnsupportedOperationException("TextResourceHelper.encodeUnicode");
    }
}
