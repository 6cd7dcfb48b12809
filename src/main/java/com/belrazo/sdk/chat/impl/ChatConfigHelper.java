/*
 * Selects the location service factory and the view factory that the SDK controller uses, based on
 * the chat's configured map type.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.feature.location.map.impl.DefaultLocationServiceFactory;
import com.belrazo.binder.annotation.view.DefaultViewFactory;
import com.belrazo.binder.annotation.view.ViewFactoryProvider;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.app.ModelHolder;
import com.belrazo.sdk.chat.controller.ChatConfig;

/**
 * This class is used to config chat controller
 */
public class ChatConfigHelper {

    public void setMapType(ChatConfig.MapType type) {
        switch (type) {
            case TENCENT_MAP:
                // The Tencent implementations are loaded by class name through reflection and any
                // failure is only printed; if the view factory step fails after the service
                // factory was set, the service factory stays set while the view factory is
                // unchanged.
                try {
                    Class map = Class.forName("com.belrazo.binder.ui.location.tencent.map.LocationServiceFactoryImpl");
                    Class factory = Class.forName("com.belrazo.binder.ui.location.tencent.map.PageContainerFactoryImpl");
                    BinderSdkController.getInstance().setServiceFactory((ModelHolder) map.newInstance());
                    ViewFactoryProvider.setFactory((DefaultViewFactory) factory.newInstance());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Every other map type restores the default location service and view factories; a
            // null type throws before reaching any case.
            default:
                BinderSdkController.getInstance().setServiceFactory(new DefaultLocationServiceFactory());
                ViewFactoryProvider.setFactory(new DefaultViewFactory());

                break;
        }
    }
}
