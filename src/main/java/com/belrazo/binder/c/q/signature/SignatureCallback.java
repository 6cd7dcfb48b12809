/*
 * Completion handler for creating a signature page element; it holds the presenter and the
 * request's temporary id, assignee, id lists and outer callback. On success it swaps the temporary
 * id for the created id in the presenter's view. Then, depending on the annotation mode, it
 * assigns the element to the assignee through UploadCallback, or assigns a linked signature field
 * with its signed flag set through SignCallback, or completes the outer callback with null. Errors
 * go to the presenter's handleError together with the outer callback.
 */
package com.belrazo.binder.c.q.signature;

import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.SignatureField;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.isdk.util.StringUtil;
import com.belrazo.util.Log;

import java.util.List;

class SignatureCallback implements Callback<PageElement> {
    final String tempId;
    final User2 assignee;
    final List ids;
    final String elementKey;
    final List otherIds;
    final Callback callback;
    final PageElementPresenter presenter;

    SignatureCallback(PageElementPresenter presenter, String tempId, User2 assignee, List ids,
                      String elementKey, List otherIds, Callback callback) {
        this.presenter = presenter;
        this.tempId = tempId;
        this.assignee = assignee;
        this.ids = ids;
        this.elementKey = elementKey;
        this.otherIds = otherIds;
        this.callback = callback;
    }

    @Override
    public void onCompleted(PageElement response) {
        Log.i(PageElementPresenter.TAG, "createSignatureElement() - onCompleted called with: response = {}", response);
        // Operator precedence reads this as mode != 4 || (type != 60 && type != 70), so the id
        // swap is skipped only in mode 4 with tag type 60 or 70.
        if (AnnotationStyle.getInstance().getMode() != 4 || response.getSvgTagType() != 60 && response.getSvgTagType() != 70) {
            if (presenter.view != null) {
                presenter.view.updateSignature(tempId, response.getId());
            }
        }
        String id = response.getId();
        SignatureField obj = response.createLinkedEntity();
        // In mode 1 with an entity already registered for the id, neither branch below matches,
        // and the request completes with null at the end.
        if (AnnotationStyle.getInstance().getMode() == 1 && AnnotationStyle.getInstance().getEntity(id) == null) {
            // An empty assignee id counts the same as a null assignee: it is logged and nothing is
            // assigned, and the created element completes the request.
            if (assignee == null || StringUtil.isNullOrEmpty(assignee.getId())) {
                Log.e(PageElementPresenter.TAG, "Assignee should not be null");
                if (callback != null) {
                    callback.onCompleted(null);
                }
            } else {
                presenter.elementService.assignSignatureElementTo(response, assignee, new UploadCallback(this, id, response, obj));
            }
        } else if (AnnotationStyle.getInstance().getMode() == 4) {
            // Only the first entry of each list is used, or null when the list is null or empty.
            String pos = ids != null && ids.size() > 0 ? (String) ids.get(0) : null;
            String others = otherIds != null && otherIds.size() > 0 ? (String) otherIds.get(0) : null;
            SignatureField sr = response.createLinkedEntity();
            // The signed flag comes from the boolean option stored under the temporary id.
            sr.setSignedFlag(AnnotationStyle.getInstance().hasBoolOption(tempId));
            presenter.elementService.assignSignatureElementTo(sr, assignee, new SignCallback(this, sr, pos, others, response, id));
        } else if (callback != null) {
            // Nothing is left to assign, so the created element completes the request.
            callback.onCompleted(null);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(PageElementPresenter.TAG, "createSignatureElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
        presenter.handleError(errorCode, message, callback);
    }
}
