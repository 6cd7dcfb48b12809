/*
 * Converts between a Stage entity and an id/title pair; setStage stores object id and getId(), and
 * toStage writes them back.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.Stage;

public class ImageVO extends IdTitlePair {

    public void setStage(Stage stage) {
        setId(stage.getObjectId());
        setTitle(stage.getId());
    }

    public Stage toStage() {
        Stage stage = new Stage();
        stage.setObjectId(getId());
        stage.setEntityId(getTitle());
        return stage;
    }

}
