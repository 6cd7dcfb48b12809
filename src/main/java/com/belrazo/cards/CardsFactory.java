/*
 * Builds a vertical stack of card views from JSON or already parsed component entities. Every
 * entry point funnels into getLayout with a style of "detail" or "feed". getLayout drops
 * components whose declared view port does not match the style and maps each remaining component
 * id to a card class. Each built card is appended at full width. In feed style, a single "view
 * more" row is added last if any detail-only component was skipped. A static branding color, set
 * through setBrandingColor, tints that row.
 */
package com.belrazo.cards;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.component.TitleCard;
import com.belrazo.cards.component.ThreeButtonCard;
import com.belrazo.cards.component.ImageCard16x9;
import com.belrazo.cards.component.OneButtonCard;
import com.belrazo.cards.component.ImageCard4x3;
import com.belrazo.cards.component.OneButtonSharedLayoutCard;
import com.belrazo.cards.component.ImageCard3x4;
import com.belrazo.cards.component.TwoButtonCard;
import com.belrazo.cards.component.ImageCardSquare;
import com.belrazo.cards.component.ButtonWithIconCard;
import com.belrazo.cards.component.ButtonWithIconsCard;
import com.belrazo.cards.component.TextItemListCard;
import com.belrazo.cards.component.QuickRepliesView;
import com.belrazo.cards.component.TextOnlyCard;
import com.belrazo.cards.component.TitleThreeLinesCard;
import com.belrazo.cards.component.TwoColumnCard;
import com.belrazo.cards.component.VariationCard;
import com.belrazo.cards.component.AmountLabelCard;
import com.belrazo.cards.component.LabeledAmountCard;
import com.belrazo.cards.component.AmountCard;
import com.belrazo.cards.component.TitleAmountCard;
import com.belrazo.cards.component.TitleAmountAltCard;
import com.belrazo.cards.component.StockQuoteCard;
import com.belrazo.cards.component.ImageTextCard;
import com.belrazo.cards.component.TitleSubtitleCard;
import com.belrazo.cards.component.ImageSubtitleCard;
import com.belrazo.cards.component.TitleCard2;
import com.belrazo.cards.component.ImageTitleCard;
import com.belrazo.cards.entity.CardsEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.ArrayList;
import java.util.List;

public class CardsFactory {

    /**
     * Shared by all calls; 0 is the unset value, so a branding color of exactly 0 is never
     * applied.
     */
    private static int sBrandingColor;

    /**
     * Callbacks that action, quick-reply and image cards use to report clicks and to have the
     * caller load thumbnails into their ImageViews.
     */
    public interface CardsFactoryActionListener {
        void onActionPerform(CardsDef.ButtonType buttonType, String action);

        void onQuickReplyClick(String cardId, String data);

        void onVideoPlayButtonClick(View videoView, String data);

        void setFileImageView(ImageView imageView, String fileThumbUrl);
    }

    /**
     * @param context context
     * @param json    json
     */
    public static View createDetailView(Context context, String json,
                                        boolean isMyMessage, CardsFactoryActionListener listener) {
        // Detail style shows every component except those marked feed-only, and never adds the
        // "view more" row.
        return createView(context, json, "detail",
                isMyMessage, listener);
    }

    public static View createFeedView(Context context, String json,
                                      boolean isMyMessage,
                                      CardsFactoryActionListener listener) {
        return createView(context, json, "feed", isMyMessage, listener);
    }

    public static View createItemView(Context context, String json,
                                      boolean isMyMessage,
                                      CardsFactory.CardsFactoryActionListener listener) {

        // This overload expects a top-level JSON array of components rather than a wrapping
        // object. A non-array root makes getAsJsonArray throw, and a JSON null element becomes a
        // null entity, which getLayout skips.
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(json).getAsJsonArray();
        Gson gson = new Gson();

        ArrayList<ComponentEntity> componentEntities = new ArrayList<>();
        for (JsonElement tmp : jsonArray) {
            ComponentEntity temp = gson.fromJson(tmp, ComponentEntity.class);
            componentEntities.add(temp);
        }

        return getLayout(context, "feed", isMyMessage, listener, componentEntities);
    }

    /**
     * Uses the given entities as they are, always in feed style.
     */
    public static View createItemView(Context context,
                                      ArrayList<ComponentEntity> componentEntities,
                                      boolean isMyMessage,
                                      CardsFactory.CardsFactoryActionListener listener) {
        return getLayout(context, "feed", isMyMessage, listener, componentEntities);
    }

    /**
     * @param style "detail" or "feed"
     */
    private static View createView(Context context, String json, String style, boolean isMyMessage,
                                   CardsFactoryActionListener listener) {
        Gson gson = new Gson();
        // Here the JSON is a wrapping object whose data list holds the components.
        CardsEntity cardsEntity = gson.fromJson(json, CardsEntity.class);

        return getLayout(context, style, isMyMessage, listener, cardsEntity.getData());
    }

    private static LinearLayout getLayout(Context context, String style, boolean isMyMessage,
                                          CardsFactoryActionListener listener, List<ComponentEntity> data) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Set once when any detail-only component is skipped in feed style, so several such
        // components still produce only one "view more" row.
        boolean isAddViewMore = false;

        for (ComponentEntity componentEntity : data) {
            View view = null;
            if (null == componentEntity) {
                continue;
            }
            String viewPort = componentEntity.getView();
            // An empty view port shows in both styles. For example, in feed style, components [HA1
            // with view "", BA1 with view "detail", AA1 with view "feed"] give the HA1 and AA1
            // cards followed by one "view more" row.
            if (!TextUtils.isEmpty(viewPort)) {
                if (TextUtils.equals(viewPort, "feed")
                        && TextUtils.equals(style, "detail")) {
                    continue;
                } else if (TextUtils.equals(viewPort, "detail")
                        && TextUtils.equals(style, "feed")) {
                    // detail-only components are replaced by a single "view more" row in the feed
                    isAddViewMore = true;
                    continue;
                }
            }
            String id = componentEntity.getId();
            // The ids group into header (H), body (B), action (A) and picture (M) cards. A
            // component that reaches this switch needs a non-null id, because a switch on a null
            // String throws NullPointerException.
            switch (id) {
                case "HA1":
                    view = new ImageTextCard(context, componentEntity, style, isMyMessage);
                    break;
                case "HB1":
                    view = new TitleSubtitleCard(context, componentEntity, style, isMyMessage);
                    break;
                case "HC1":
                    view = new ImageSubtitleCard(context, componentEntity, style, isMyMessage);
                    break;
                case "HD1":
                    view = new TitleCard2(context, componentEntity, style, isMyMessage);
                    break;
                case "HE1":
                    view = new ImageTitleCard(context, componentEntity, style, isMyMessage);
                    break;
                case "HF1":
                    view = new TitleCard(context, componentEntity, style, isMyMessage);
                    break;
                /**
                 * body
                 */
                case "BA1":
                    view = new TextOnlyCard(context, componentEntity, style, isMyMessage);
                    break;
                case "BB1":
                    view = new TitleThreeLinesCard(context, componentEntity, style, isMyMessage);
                    break;
                case "BC1":
                    view = new TwoColumnCard(context, componentEntity, style, isMyMessage);
                    break;
                case "BD1":
                    view = new VariationCard(context, componentEntity, style, isMyMessage);
                    break;
                case "BE1":
                    view = new AmountLabelCard(context, componentEntity, style, isMyMessage);
                    break;
                case "BF1":
                    view = new AmountCard(context, componentEntity, style, isMyMessage);
                    break;
                case "BG1":
                    view = new TitleAmountCard(context, componentEntity, style, isMyMessage);
                    break;
                case "BH1":
                    view = new TitleAmountAltCard(context, componentEntity, style, isMyMessage);
                    break;
                case "BI1":
                    view = new StockQuoteCard(context, componentEntity, style, isMyMessage);
                    break;
                case "BE4":
                    view = new LabeledAmountCard(context, componentEntity, style, isMyMessage);
                    break;
                /**
                 * action
                 */
                case "AA1":
                    // Only action cards receive the listener, so they can report button presses
                    // through onActionPerform.
                    view = new ThreeButtonCard(context, componentEntity, style, isMyMessage,
                            listener);
                    break;
                case "AD1":
                    view = new OneButtonCard(context, componentEntity, style, isMyMessage,
                            listener);
                    break;
                case "AE1":
                    view = new OneButtonSharedLayoutCard(context,
                                                              componentEntity,
                                                              style,
                                                              isMyMessage,
                                                              listener);
                    break;
                case "AF1":
                    view = new TwoButtonCard(context, componentEntity, style, isMyMessage, listener);
                    break;
                case "AG1":
                    view = new ButtonWithIconCard(context, componentEntity, style, isMyMessage,
                            listener);
                    break;
                case "AH1":
                    view = new ButtonWithIconsCard(context, componentEntity, style, isMyMessage,
                            listener);
                    break;
                case "AI1":
                    view = new TextItemListCard(context, componentEntity, style, isMyMessage, listener);
                    break;
                case "AQ1":
                    // Quick replies are built without the listener passed here.
                    view = new QuickRepliesView(context, componentEntity, style, isMyMessage);
                    break;

                /**
                 * pictures card
                 */
                case "MA1":
                    // Picture cards take neither style nor isMyMessage, only the entity and the
                    // listener.
                    view = new ImageCard16x9(context, componentEntity, listener);
                    break;
                case "MB1":
                    view = new ImageCard4x3(context, componentEntity, listener);
                    break;
                case "MC1":
                    view = new ImageCard3x4(context, componentEntity, listener);
                    break;
                case "MD1":
                    view = new ImageCardSquare(context, componentEntity, listener);
                    break;
                // An unknown id leaves view null, so the component is silently left out of the
                // stack.
                default:
                    break;
            }
            if (null != view) {
                // Full width and wrap-content height stack each card edge to edge in the vertical
                // layout, in the order of the data list.
                LinearLayout.LayoutParams params
                        = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                layout.addView(view);
            }
        }
        // Added after the loop, so the "view more" row is always the last child.
        if (isAddViewMore) {
            // Inflating with a null root drops the layout_ attributes of the XML root, which is
            // why layout params are set explicitly below.
            View view = LayoutInflater.from(context).inflate(R.layout.layout_ak_1, null, false);
            if (null != view) {
                TextView tv = (TextView) view.findViewById(R.id.text_view);
                // The arrow is appended after the localized text, separated by four spaces.
                tv.setText(context.getString(R.string.View_more) + "    →");
                // Without a branding color the text keeps the color defined in the layout.
                if (0 != sBrandingColor) {
                    tv.setTextColor(sBrandingColor);
                }
                LinearLayout.LayoutParams params
                        = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                layout.addView(view);
            }
        }
        return layout;
    }

    public static int getsBrandingColor() {
        return sBrandingColor;
    }

    /**
     * Affects only views built after this call, because the color is read when each "view more"
     * row is created.
     */
    public static void setBrandingColor(int sBrandingColor) {
        CardsFactory.sBrandingColor = sBrandingColor;
    }
}
