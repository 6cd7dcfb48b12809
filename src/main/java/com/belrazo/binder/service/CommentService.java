/*
 * Declares the work a page supports: plain, reply and position comments, drawn and signature
 * elements, signees and their signatures or initials, and page rename, rotate, vector and
 * editor-lock actions. Per-call results arrive through the generic Callback given to each method.
 * Ongoing page changes go to the CommentServiceCallback passed to attach, which is the only
 * listener type declared here. subscribe and cleanup take no callback at all.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.SignatureField;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.model.entity.User2;

import java.util.List;

import org.json.JSONArray;

/**
 * Service over one page: its comments, elements and signatures. Every result or failure is
 * delivered through a Callback; no method returns a value.
 */
public interface CommentService
{
    void subscribe();

    void assignSignatureElementTo(PageElement pageElement, User2 user2, Callback<Void> callback);

    void attach(Page2 page2, CommentService.CommentServiceCallback commentServiceCallback);

    void cleanup();

    /**
     * mediaPath and mediaLength go with the text, and mentionedUserIds lists the users mentioned
     * in it.
     */
    void createComment(String text, List<String> mentionedUserIds, String mediaPath, long mediaLength, Callback<BinderItem2> callback);

    /**
     * x and y give the comment's spot on the page; the callback receives a CommentPosition rather
     * than a BinderItem2.
     */
    void createPositionComment(int x, int y, String text, String mediaPath, long mediaLength, List<String> mentionedUserIds, Callback<CommentPosition> callback);

    void createElement(String svgTag, int type, List<String> resourceNames, List<String> resourcePaths, Callback<PageElement> callback);

    void createReplyComment(String text, List<String> mentionedUserIds, String mediaPath, long mediaLength, BinderItem2 binderItem2, Callback<BinderItem2> callback);

    /**
     * Unlike createElement, this takes no resource lists.
     */
    void createSignatureElement(String svgTag, int type, Callback<PageElement> callback);

    void createSignee(User2 user2, Callback<SignatureRequest> callback);

    void createSigneeByEmail(String email, Callback<SignatureRequest> callback);

    /**
     * Takes the signees in one JSON array, where createSignee and createSigneeByEmail take one at
     * a time; all three report through a SignatureRequest callback.
     */
    void createSignees(JSONArray jSONArray, Callback<SignatureRequest> callback);

    void deleteComment(BinderItem2 binderItem2, Callback<Void> callback);

    void deleteElement(PageElement pageElement, Callback<Void> callback);

    void deleteSignatureElements(List<PageElement> elements, Callback<Void> callback);

    void listElements(Callback<List<PageElement>> callback);

    void listPositionComments(Callback<List<CommentPosition>> callback);

    void rotatePage(long degrees, Callback<Void> callback);

    /**
     * Pairs with requestPageEditor, which asks for the editor lock that this releases.
     */
    void removePageEditorLock(Callback<Void> callback);

    void renamePage(String newName, Callback<Void> callback);

    void requestPageEditor(Callback<Void> callback);

    void signElement(SignatureField signatureField, String svgTag, String resourceName, String resourcePath, Callback<Void> callback);

    /**
     * Same parameters as signElement; uploadSignatureElementResource takes them too, and picks the
     * mode with its isOffline flag.
     */
    void signElementOffline(SignatureField signatureField, String svgTag, String resourceName, String resourcePath, Callback<Void> callback);

    void unassignSignatureElement(PageElement pageElement, Callback<Void> callback);

    void updateComment(BinderItem2 binderItem2, String text, List<String> mentionedUserIds, Callback<Void> callback);

    void updateCommentPosition(BinderItem2 binderItem2, int x, int y, String text, List<String> mentionedUserIds, Callback<Void> callback);

    void updateElement(PageElement pageElement, String svgTag, List<String> resourceNames, List<String> resourcePaths, Callback<PageElement> callback);

    void updateSignatureElement(PageElement pageElement, String svgTag, List<String> resourceNames, List<String> resourcePaths, Callback<Void> callback);

    /**
     * isClearSignature goes with initialsText, so one call either sets initials or clears them.
     */
    void updateSigneeInitials(SignatureRequest signatureRequest, String initialsText, boolean isClearSignature, Callback<Void> callback);

    void updateSigneeSignature(SignatureRequest signatureRequest, String resourcePath, String resourceName, Callback<Void> callback);

    void submitSigneeViewTime(SignatureRequest signatureRequest, Callback<Void> callback);

    /**
     * generateFeed is passed along with the file path.
     */
    void updateVector(String filePath, boolean generateFeed, Callback<Void> callback);

    void uploadSignatureElementResource(SignatureField signatureField, String svgTag, String resourceName, String resourcePath, boolean isOffline, Callback<Void> callback);

    /**
     * Changes to the page: its comments and elements as lists, and page-level events.
     */
    public interface CommentServiceCallback
    {
        /**
         * Each of the six list methods gets the whole batch of comments or elements in one call.
         */
        void onCommentsAdded(List<CommentPosition> comments);

        void onCommentsUpdated(List<CommentPosition> comments);

        void onCommentsDeleted(List<CommentPosition> comments);

        void onPageElementsCreated(List<PageElement> elements);

        void onPageElementsUpdated(List<PageElement> elements);

        void onPageElementsDeleted(List<PageElement> elements);

        /**
         * These empty default bodies let implementations ignore page-level events; the six list
         * methods above have no defaults and must be implemented.
         */
        default void onPageUpdated() {
        }

        default void onPageDeleted() {
        }

        default void onVectorUpdated() {
        }
    }
}
