// A stand-in for the platform's system class loader as the drawable inflater uses it: a Resources
// made with the public (assets, metrics, configuration) constructor, as TranslatingResources is,
// inflates drawables with ClassLoader.getSystemClassLoader(). On a device that loader holds the
// framework's classes; under Robolectric it is the JVM's, which holds another copy of them, so a
// framework drawable such as progress_medium_material would fail to inflate. This Robolectric
// shadow hands such an inflater the loader that holds the framework's classes here.
package com.belrazo.shadows;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;

@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {
    @RealObject
    private DrawableInflater realInflater;

    /** Does what the platform's constructor does: keeps the resources and the class loader. */
    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) throws ReflectiveOperationException {
        if (classLoader == ClassLoader.getSystemClassLoader()) {
            classLoader = DrawableInflater.class.getClassLoader();
        }
        set("mRes", res);
        set("mClassLoader", classLoader);
    }

    private void set(String name, Object value) throws ReflectiveOperationException {
        Field field = DrawableInflater.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(realInflater, value);
    }
}
