/*
 * Chart payload carried by a component: a flat list of label/value pairs, a list of groups that
 * each hold rows of string pairs, axis captions, label lists and a title. ChartViewFactory parses
 * the numeric strings to floats when it builds bar, pie and line charts. Malformed text therefore
 * fails only there, not here.
 */
package com.belrazo.cards.entity;

import com.belrazo.cards.Util.CardsDef;

import java.util.List;

public class GraphEntity extends EntityBase {
    private String axis_x;
    private String axis_y;
    private List<DataEntity> data;
    private List<GroupEntity> groups;
    /**
     * X labels that the line chart indexes as x minus 1, so label_x[0] belongs to x=1 and
     * label_x[2] to x=3.
     */
    private List<String> label_x;
    private List<String> label_y;
    private String title;

    /**
     * Non-static inner class, so creating one needs an enclosing GraphEntity instance. value holds
     * the number as text, which the bar and pie code parse with Float.valueOf.
     */
    public class DataEntity {
        private String label;
        private String value;


        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    public class GroupEntity {

        private CardsDef.Color color;

        /**
         * Rows of points. The line chart reads index 0 of each row as x and index 1 as y, so
         * [["1","3"],["2","5"]] gives points (1,3) and (2,5).
         */
        private List<List<String>> data;

        private String subtitle;


        public CardsDef.Color getColor() {
            return color;
        }

        public List<List<String>> getData() {
            return data;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setColor(CardsDef.Color color) {
            this.color = color;
        }

        public void setData(List<List<String>> data) {
            this.data = data;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }
    }

    public String getAxis_x() {
        return this.axis_x;
    }

    public String getAxis_y() {
        return this.axis_y;
    }

    public List<DataEntity> getData() {
        return this.data;
    }

    public List<GroupEntity> getGroups() {
        return this.groups;
    }

    public List<String> getLabel_x() {
        return this.label_x;
    }

    public List<String> getLabel_y() {
        return this.label_y;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAxis_x(String axis_x) {
        this.axis_x = axis_x;
    }

    public void setAxis_y(String axis_y) {
        this.axis_y = axis_y;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public void setGroups(List<GroupEntity> groups) {
        this.groups = groups;
    }

    public void setLabel_x(List<String> label_x) {
        this.label_x = label_x;
    }

    public void setLabel_y(List<String> label_y) {
        this.label_y = label_y;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
