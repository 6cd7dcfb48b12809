package com.belrazo.sdk.chat.controller;

import com.belrazo.sdk.common.BaseController;

/**
 * Controls the screen that shows one file of a chat.
 */
public interface FileController extends BaseController {
}
