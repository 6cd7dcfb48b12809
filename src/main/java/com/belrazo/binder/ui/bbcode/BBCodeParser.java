package com.belrazo.binder.ui.bbcode;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Splits BBCode text into text, opening-tag and closing-tag tokens. Brackets that do not form a
 * tag stay text.
 */
public class BBCodeParser {

    private static final Pattern TAG = Pattern.compile("\\[(/?)([a-zA-Z*]+)(=[^\\]]*|\\s[^\\]]*)?\\]");

    public static class Token extends BBCodeElement {
        public static final int TEXT = 0;
        public static final int OPEN = 1;
        public static final int CLOSE = 2;

        public final int type;
        /**
         * The text of a text token, or the lower-case tag name.
         */
        public final String value;
        /**
         * What follows the tag name: "=x" or " a=b c=d"; empty when none.
         */
        public final String attributes;
        String content = "";

        public Token(int type, String value, String attributes) {
            this.type = type;
            this.value = value;
            this.attributes = attributes == null ? "" : attributes;
        }

        public static String join(List<Token> tokens) {
            StringBuilder sb = new StringBuilder();
            if (tokens != null) {
                for (Token token : tokens) {
                    if (token.type == TEXT) {
                        sb.append(token.value);
                    }
                }
            }
            return sb.toString();
        }

        /**
         * The value after '=' ("[url=x]" gives x), or the named attribute ("[img width=5]").
         */
        public String getAttribute(String name) {
            String attrs = attributes.trim();
            if (name == null) {
                return attributes.startsWith("=") ? stripQuotes(attributes.substring(1).trim()) : null;
            }
            Matcher m = Pattern.compile("(?:^|\\s)" + Pattern.quote(name) + "=(\"[^\"]*\"|\\S+)").matcher(attrs);
            return m.find() ? stripQuotes(m.group(1)) : null;
        }

        private static String stripQuotes(String s) {
            if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
                return s.substring(1, s.length() - 1);
            }
            return s;
        }

        @Override
        public String getTagName() {
            return type == TEXT ? null : value;
        }

        @Override
        public String getContent() {
            return type == TEXT ? value : content;
        }

        @Override
        public String getAttributes() {
            return attributes;
        }

        @Override
        public boolean isClosed() {
            return type == CLOSE;
        }

        @Override
        public String toString() {
            if (type == TEXT) {
                return value;
            }
            return "[" + (type == CLOSE ? "/" : "") + value + attributes + "]";
        }
    }

    public static List<Token> parse(String text) {
        List<Token> tokens = new ArrayList<>();
        if (text == null) {
            return tokens;
        }
        Matcher m = TAG.matcher(text);
        int last = 0;
        while (m.find()) {
            if (m.start() > last) {
                tokens.add(new Token(Token.TEXT, text.substring(last, m.start()), null));
            }
            boolean close = "/".equals(m.group(1));
            String name = m.group(2).toLowerCase(Locale.US);
            tokens.add(new Token(close ? Token.CLOSE : Token.OPEN, name, close ? null : m.group(3)));
            last = m.end();
        }
        if (last < text.length()) {
            tokens.add(new Token(Token.TEXT, text.substring(last), null));
        }
        return tokens;
    }

    /**
     * Index of the token closing the tag opened at start, counting nested tags of the same name;
     * -1 when it is never closed.
     */
    public static int findClose(List<Token> tokens, int start) {
        String name = tokens.get(start).value;
        int depth = 0;
        for (int i = start; i < tokens.size(); i++) {
            Token t = tokens.get(i);
            if (t.type == Token.OPEN && t.value.equals(name)) {
                depth++;
            } else if (t.type == Token.CLOSE && t.value.equals(name)) {
                depth--;
                if (depth == 0) {
                    return i;
                }
            }
        }
        return -1;
    }
}
