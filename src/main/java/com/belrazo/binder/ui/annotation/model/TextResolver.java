/*
 * resolveText throws NullPointerException on every call, whatever the argument.
 */
package com.belrazo.binder.ui.annotation.model;

public class TextResolver{

    public String resolveText(String str){
        throw null;
    }

}
