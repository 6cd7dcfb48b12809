package com.belrazo.binder.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

import com.belrazo.binder.core.SdkHolder;

/**
 * Context that routes resources and layout inflation through branding placeholder replacement.
 */
public class TranslatedContextWrapper extends ContextWrapper {
    private Resources resources;
    private AppCompatActivity delegate;

    public TranslatedContextWrapper(Context base, AppCompatActivity delegate) {
        super(base);

        // Registers the base context, not this wrapper, with SdkHolder.
        SdkHolder.setContext(base);

        this.delegate = delegate;
    }

    public static TranslatedContextWrapper wrap(Context context, AppCompatActivity delegate) {
        return new TranslatedContextWrapper(context, delegate);
    }

    @Override
    public Resources getResources() {
        // Created lazily and reused, so every lookup goes through the same translating instance.
        if (resources == null) {
            // Wrap the resources.
            resources = new TranslatingResources(super.getResources());
        }

        return resources;
    }

    /**
     * Here we set ourselves up as a LayoutFactory
     * for any inflater retrieved through system services.
     * We will pass on work to the delegate's inflater.
     * @param name The requested service name
     * @return The inflater with the translating factory for 'layout_inflater', otherwise the regular service
     */
    @Override
    public Object getSystemService(String name) {
        // Any other service is returned unchanged from the base context.
        if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);

            // A plain inflater gets the factory installed directly. An inflater that already has a
            // different factory is cloned first, because a factory cannot be set twice.
            if (inflater.getFactory2() != null) {
                if (inflater.getFactory2() instanceof TranslatingLayoutFactory) {
                    // We already installed?! Must be a Context that will delegate to us eventually.
                    return inflater;
                }
                // If we have something already installed, we have to clone, the framework
                // does not allow you to "stack" LayoutFactorys,
                inflater = inflater.cloneInContext(this);
            }
            // The delegate activity creates the views, so AppCompat view substitution still
            // applies before translation.
            LayoutInflaterCompat.setFactory(inflater, new TranslatingLayoutFactory(delegate));
            return inflater;
        }
        return super.getSystemService(name);
    }
}
