/*
 * Flat, mutable record for one card component: a single class holds the fields any component kind
 * may need, such as text lines, an amount with color, an image, map coordinates, chart data,
 * columns, a variation and button lists. A component uses only some of them; the rest stay null,
 * or 0.0 for the two coordinates. Accessors store and return values as given, with no checks or
 * copies. ChartViewFactory reads model and graph to pick and fill a chart.
 */
package com.belrazo.cards.entity;

import com.belrazo.cards.Util.CardsDef;

import java.util.List;

public class ComponentEntity extends EntityBase {
    /**
     * Amount and currency are kept as text; nothing here parses or validates them, and their color
     * is held separately in amount_color.
     */
    private String amount;
    private CardsDef.Color amount_color;
    /**
     * Buttons and quick replies share ButtonEntity. The lists are stored by reference, so later
     * changes to a passed list show through here.
     */
    private List<ButtonEntity> buttons;
    private String currency;
    private String file_id;
    /**
     * Chart source. Line charts read its groups and label_x, bar and pie charts read its data
     * list, and axis_x and title supply captions.
     */
    private GraphEntity graph;
    private String id;
    private CardsDef.ImageShape img_shape;
    private String img_url;
    private String label;
    /**
     * Primitive double, so an unset latitude reads 0.0 and cannot be told apart from a real zero;
     * lng behaves the same way.
     */
    private double lat;
    /**
     * Left and right columns are separate ColumnEntity objects, and either may be null.
     */
    private ColumnEntity left_col;
    private String line1;
    private String line2;
    private String line3;
    private double lng;
    /**
     * Chart kind, matched by ChartViewFactory against "line", "bar|columns" and "pie"; any other
     * value gives no chart.
     */
    private String model;
    private List<ButtonEntity> quick_replies;
    private ColumnEntity right_col;
    private String subtitle;
    private String symbol;
    private String text;
    private String title;
    /**
     * Enum from CardsDef.MediaType, distinct from the chart model string above.
     */
    private CardsDef.MediaType type;
    private String url;
    /**
     * Nested VariationEntity carrying arrow direction, color and percentage text.
     */
    private VariationEntity variation;
    private String view;

    public String getAmount() {
        return this.amount;
    }

    public CardsDef.Color getAmount_color() {
        return this.amount_color;
    }

    public List<ButtonEntity> getButtons() {
        return this.buttons;
    }

    public String getCurrency() {
        return this.currency;
    }

    public String getFile_id() {
        return this.file_id;
    }

    public GraphEntity getGraph() {
        return this.graph;
    }

    public String getId() {
        return this.id;
    }

    public CardsDef.ImageShape getImg_shape() {
        return this.img_shape;
    }

    public String getImg_url() {
        return this.img_url;
    }

    public String getLabel() {
        return this.label;
    }

    public double getLat() {
        return this.lat;
    }

    public ColumnEntity getLeft_col() {
        return this.left_col;
    }

    public String getLine1() {
        return this.line1;
    }

    public String getLine2() {
        return this.line2;
    }

    public String getLine3() {
        return this.line3;
    }

    public double getLng() {
        return this.lng;
    }

    public String getModel() {
        return this.model;
    }

    public List<ButtonEntity> getQuick_replies() {
        return this.quick_replies;
    }

    public ColumnEntity getRight_col() {
        return this.right_col;
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public String getText() {
        return this.text;
    }

    public String getTitle() {
        return this.title;
    }

    public CardsDef.MediaType getType() {
        return this.type;
    }

    public String getUrl() {
        return this.url;
    }

    public VariationEntity getVariation() {
        return this.variation;
    }

    public String getView() {
        return this.view;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAmount_color(CardsDef.Color color) {
        this.amount_color = color;
    }

    public void setButtons(List<ButtonEntity> buttons) {
        this.buttons = buttons;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFile_id(String file_id) {
        this.file_id = file_id;
    }

    public void setGraph(GraphEntity graphEntity) {
        this.graph = graphEntity;
    }

    public void setId(String str) {
        this.id = str;
    }

    public void setImg_shape(CardsDef.ImageShape imageShape) {
        this.img_shape = imageShape;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * No range check: any double, NaN included, is stored.
     */
    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLeft_col(ColumnEntity columnEntity) {
        this.left_col = columnEntity;
    }

    public void setLine1(String line1) {
        this.line1 = line1;
    }

    public void setLine2(String line2) {
        this.line2 = line2;
    }

    public void setLine3(String line3) {
        this.line3 = line3;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setQuick_replies(List<ButtonEntity> quick_replies) {
        this.quick_replies = quick_replies;
    }

    public void setRight_col(ColumnEntity columnEntity) {
        this.right_col = columnEntity;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(CardsDef.MediaType mediaType) {
        this.type = mediaType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVariation(VariationEntity variationEntity) {
        this.variation = variationEntity;
    }

    public void setView(String view) {
        this.view = view;
    }
}
