/*
 * Supplies one Folder3 on request, with no other members.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.Folder3;

public interface FolderProvider {

    Folder3 getFolder();

}
