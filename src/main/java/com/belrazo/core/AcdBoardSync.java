package com.belrazo.core;

import com.belrazo.isdk.BinderSdkApi;

/**
 * The user's ACD channel boards, kept live like the shared boards.
 */
public class AcdBoardSync extends SharedBoardList {
    AcdBoardSync(BinderSdkApi client) {
        super(client, "acd_boards");
    }
}
