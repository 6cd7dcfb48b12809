/*
 * Keeps a kind and a value that have no setters, plus public mutable flags and data. Objects are
 * built only through the static create overloads, which fill missing arguments with 0 or null and
 * all lead into the five-argument one.
 */
package com.belrazo.binder.event;

public class Token {

    private Object value;

    private int kind;

    private Token(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public Object getValue() {
        return value;
    }

    /**
     * For example, create(v, 3) gives a token with flags 0 and data null.
     */
    public static Token create(Object value, int kind) {
        return create(value, kind, null);
    }

    public static Token create(Object value, int kind, Object data) {
        return create(value, kind, 0, 0, data);
    }

    public static Token create(Object value, int kind, int flags, int callbackHint) {
        return create(value, kind, flags, callbackHint, null);
    }

    public static Token create(Object value, int kind, int flags, int callbackHint, Object data) {
        Token token = new Token(value, kind);
        token.flags = flags;
        token.data = data;
        return token;
    }

    public int flags;

    public Object data;
}
