/*
 * Returns a display name for the first entry of a ReferenceFiles reference list, handing BoardFile
 * entries to FileInfoUtils and Page2 entries to PageUtils.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.ReferenceFiles;

import java.util.List;

/**
 * a utility class to help get entity name
 */
public class EntityNames {
    
    public static String getFirstItemName(ReferenceFiles files){
        if(files != null){
            List<EntityBase> itemList = files.getReferences();
            if(itemList != null && !itemList.isEmpty()){
                EntityBase base = itemList.get(0);
                if(base != null){
                    String name = null;
                    if(base instanceof BoardFile){
                        name = FileInfoUtils.getDisplayName(base);
                    }else if(base instanceof Page2){
                        name = PageUtils.getDisplayName(base);
                    }
                    // Returns null when the first entry is neither a BoardFile nor a Page2. The
                    // empty string below covers only a null argument, a null or empty list, or a
                    // null first entry.
                    return name;
                }
            }
        }

        return "";
    }
}
