/*
 * Constants shared by the card classes: enums for colours, arrow directions, button kinds, media
 * kinds and image shapes, and string keys for graph and view types.
 */
package com.belrazo.cards.Util;

public interface CardsDef {
    enum Color {
        red,
        green,
        brand,
        black,
        blue
    }

    enum ArrowDirection {
        up,
        down
    }

    enum ButtonType {
        postback,
        web_url,
        account_link
    }

    enum MediaType {
        file,
        img_url,
        video_url,
        map,
        graph
    }

    enum ImageShape {
        square,
        round,
    }

    interface graphType {
        String PIE = "pie";
        String LINE = "line";
        /**
         * The value holds two names joined by a pipe in one string, unlike PIE and LINE, which
         * each hold a single name.
         */
        String BAR = "bar|columns";
    }

    interface ViewType {
        String FEED = "feed";
        String DETAIL = "detail";
    }
}
