/*
 * Small mutable holder for a variation's arrow direction, color and percentage. The percentage
 * stays as text, so no formatting, sign or range checks happen here, and unset fields remain null.
 */
package com.belrazo.cards.entity;

import com.belrazo.cards.Util.CardsDef;

public class VariationEntity extends EntityBase {
    private CardsDef.ArrowDirection arrow_direction;
    private CardsDef.Color color;
    private String percentage;

    public CardsDef.ArrowDirection getArrow_direction() {
        return this.arrow_direction;
    }

    public CardsDef.Color getColor() {
        return this.color;
    }

    public String getPercentage() {
        return this.percentage;
    }

    public void setArrow_direction(CardsDef.ArrowDirection arrowDirection) {
        this.arrow_direction = arrowDirection;
    }

    public void setColor(CardsDef.Color color) {
        this.color = color;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
