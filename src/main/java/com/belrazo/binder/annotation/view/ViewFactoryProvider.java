/*
 * Holds one process-wide factory. getFactory creates a DefaultViewFactory on first use, checking
 * again under the class lock. setFactory replaces it at any time, and passing null makes the next
 * getFactory call recreate the default.
 */
package com.belrazo.binder.annotation.view;

/**
 * Provider of the {@link AnnotationViewFactory}.
 */
public class ViewFactoryProvider {

    private static AnnotationViewFactory factory;

    private ViewFactoryProvider() {
    }

    public static AnnotationViewFactory getFactory() {
        if (factory == null) {
            synchronized (ViewFactoryProvider.class) {
                if (factory == null) {
                    factory = new DefaultViewFactory();
                }
            }
        }
        return factory;
    }

    public static void setFactory(AnnotationViewFactory factory) {
        ViewFactoryProvider.factory = factory;
    }
}
