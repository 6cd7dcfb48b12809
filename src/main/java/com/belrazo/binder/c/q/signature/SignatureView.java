package com.belrazo.binder.c.q.signature;

import com.belrazo.binder.annotation.view.ProgressCallback;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.PageElement;

import java.util.List;

/**
 * A view for showing signatures on a page
 */
public interface SignatureView extends ProgressCallback {
    /**
     * enable signature edit
     *
     * @param enabled <code>true</code> to enabled signature edit, otherwise disables.
     */
    void setSigningEnabled(boolean enabled);

    /**
     * get the signature enabling status
     *
     * @return <code>true</code> if signature editing is enabled, otherwise returns <code>false</code>
     */
    boolean isSigningEnabled();

    /**
     * Removes every signature shown on the page.
     */
    public void clearSignatures();

    /**
     * show signature according to the PageElement
     *
     * @param pageElement signature model parameters
     **/
    public void addSignature(final PageElement pageElement);

    /**
     * remove the signature with the given ID
     *
     * @param id signature ID
     **/
    public void removeSignature(final String id);


    /**
     * Replaces all shown signatures with the given list.
     */
    public void replaceSignatures(List<PageElement> signatures);

    /**
     * Update signature id.
     *
     * @param oldSignatureId the {@link PageElement} ID
     * @param newSignatureId the {@link PageElement} ID
     */
    public void updateSignature(final String oldSignatureId, final String newSignatureId);


    /**
     * Sets the members shown with the signatures.
     */
    public void setMembers(final List<CommentPosition> members);

    public void clearSelection();

    /**
     * Loads an image file into the signature at the given position.
     */
    public void loadSignatureImage(final String filePath, int position, boolean selected, boolean isCheckBox);

    public void addSignatures(List<PageElement> pageElements);

    public void refreshSignatures();

    public void removeSignatures(List<PageElement> pageElements);

    public void showSignatures(List<PageElement> pageElements);
}
