/*
 * Callbacks the presenter uses to show the QR bitmap or an error.
 */
package com.belrazo.mepsdk.profile;

import android.graphics.Bitmap;

import com.belrazo.binder.base.BaseView;

interface QuickConnectView extends BaseView {

    void setQrCode(Bitmap qrCodeBitmap);

    void showErrorDialog();
}
