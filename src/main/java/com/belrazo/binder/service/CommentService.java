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

    void createComment(String str, List<String> list, String str2, long j2, Callback<BinderItem2> callback);

    void createPositionComment(int i, int i2, String str, String str2, long j2, List<String> list, Callback<CommentPosition> callback);

    void createElement(String str, int i, List<String> list, List<String> list2, Callback<PageElement> callback);

    void createReplyComment(String str, List<String> list, String str2, long j2, BinderItem2 binderItem2, Callback<BinderItem2> callback);

    void createSignatureElement(String str, int i, Callback<PageElement> callback);

    void createSignee(User2 user2, Callback<SignatureRequest> callback);

    void createSigneeByEmail(String str, Callback<SignatureRequest> callback);

    void createSignees(JSONArray jSONArray, Callback<SignatureRequest> callback);

    void deleteComment(BinderItem2 binderItem2, Callback<Void> callback);

    void deleteElement(PageElement pageElement, Callback<Void> callback);

    void deleteSignatureElements(List<PageElement> list, Callback<Void> callback);

    void listElements(Callback<List<PageElement>> callback);

    void listPositionComments(Callback<List<CommentPosition>> callback);

    void rotatePage(long j2, Callback<Void> callback);

    void removePageEditorLock(Callback<Void> callback);

    void renamePage(String str, Callback<Void> callback);

    void requestPageEditor(Callback<Void> callback);

    void signElement(SignatureField signatureField, String str, String str2, String str3, Callback<Void> callback);

    void signElementOffline(SignatureField signatureField, String str, String str2, String str3, Callback<Void> callback);

    void unassignSignatureElement(PageElement pageElement, Callback<Void> callback);

    void updateComment(BinderItem2 binderItem2, String str, List<String> list, Callback<Void> callback);

    void updateCommentPosition(BinderItem2 binderItem2, int i, int i2, String str, List<String> list, Callback<Void> callback);

    void updateElement(PageElement pageElement, String str, List<String> list, List<String> list2, Callback<PageElement> callback);

    void updateSignatureElement(PageElement pageElement, String str, List<String> list, List<String> list2, Callback<Void> callback);

    void updateSigneeInitials(SignatureRequest signatureRequest, String str, boolean z, Callback<Void> callback);

    void updateSigneeSignature(SignatureRequest signatureRequest, String str, String str2, Callback<Void> callback);

    void submitSigneeViewTime(SignatureRequest signatureRequest, Callback<Void> callback);

    void updateVector(String str, boolean z, Callback<Void> callback);

    void uploadSignatureElementResource(SignatureField signatureField, String str, String str2, String str3, boolean z, Callback<Void> callback);

    /**
     * Changes to the page: its comments and elements as lists, and page-level events.
     */
    public interface CommentServiceCallback
    {
        void onCommentsAdded(List<CommentPosition> comments);

        void onCommentsUpdated(List<CommentPosition> comments);

        void onCommentsDeleted(List<CommentPosition> comments);

        void onPageElementsCreated(List<PageElement> elements);

        void onPageElementsUpdated(List<PageElement> elements);

        void onPageElementsDeleted(List<PageElement> elements);

        default void onPageUpdated() {
        }

        default void onPageDeleted() {
        }

        default void onVectorUpdated() {
        }
    }
}
