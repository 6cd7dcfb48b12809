package com.belrazo.binder.model.entity;

public class Stage extends User2 {
    @Deprecated
    public Stage() {
    }

    /**
     * Missing order numbers read as Float.MAX_VALUE so those stages sort last.
     */
    public float getOrderNumber() {
        return super.getFloat("order_number", Float.MAX_VALUE);
    }

    public int getStatus() {
        return getInt("status");
    }

    /**
     * Only status exactly 30 counts as completed here.
     */
    public boolean isCompleted() {
        return super.getInt("status") == 30;
    }

    @Override
    public long getSequence() {
        long sequence = super.getLong("sequence");
        return sequence;
    }

    public Stage(String stageId, String boardId) {
        super(stageId, boardId);
    }

}
