/*
 * Keeps the signer list for one binder and sends the chosen signers to the server. bindModel
 * stores the binder and creates a BinderServiceImpl. attachView then registers this presenter as
 * that service's listener and subscribes to the binder, so membership and online-state events
 * rebuild the list through loadSigners and push it to the view. setSignatureFile has to be called
 * before showSigners, which creates signees on the file's first page, and before
 * setSignatureEnabled, which updates the file's enabled flag. Outcomes reach the view through
 * progress, saved/failed and upload-result callbacks.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.text.TextUtils;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CommentService;
import com.belrazo.binder.service.PageRepository;
import com.belrazo.binder.util.EntityFilterUtils;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.OrgMembership;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.User2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelectSignerPresenter extends BasePresenter<SelectSignerListView, Binder2> implements SelectSignerMvpView, BinderApi.BinderListener {

    /**
     * Set by bindModel; read by loadSigners for its members and by attachView for its object id.
     */
    private Binder2 binder;
    /**
     * Dereferenced without a null check by showSigners and setSignatureEnabled, so it must be set
     * before either runs.
     */
    private SignatureFile signatureFile;
    /**
     * Null until bindModel runs, which turns setSignatureEnabled into a no-op; attachView uses it
     * without a check.
     */
    private BinderServiceImpl signatureUploader;

    /**
     * Builds a flat list of individual signers. Internal-type members are expanded into their
     * team's memberships, and null, disabled or already-collected entries are dropped. Example:
     * members [Alice, Team{Bob, Carol (disabled)}] give [Alice, Bob]. The duplicate test uses
     * contains, so it depends on the entities' equals.
     */
    private void loadSigners() {
        List<User2> signers = new ArrayList<>();
        List<BoardMember> all = EntityFilterUtils.filterVisible(binder.getMembers());
        if (all != null) {
            Iterator iterator = all.iterator();
            while (iterator.hasNext()) {
                BoardMember b = (BoardMember) iterator.next();
                if (b == null) {
                    iterator.remove();
                    continue;
                }
                if (signers.contains(b)) {
                    iterator.remove();
                    continue;
                }
                if (b.isDisabled()) {
                    iterator.remove();
                    continue;
                }
                // An internal-type member stands for a team: only the team's memberships are
                // added, never the member itself. A null team or null membership list adds
                // nothing.
                if (b.isInternalType()) {
                    Team2 team = b.getGroup();
                    if (team != null) {
                        List<OrgMembership> teamMemberships = team.getMembers();
                        if (teamMemberships != null) {
                            Iterator iterator1 = teamMemberships.iterator();
                            while (iterator1.hasNext()) {
                                OrgMembership membership = (OrgMembership) iterator1.next();
                                // Null memberships are skipped here but left in the team's list,
                                // while the outer loop removes null members.
                                if (membership == null) {
                                    continue;
                                }
                                if (signers.contains(membership)) {
                                    iterator1.remove();
                                    continue;
                                }
                                if (membership.isDisabled()) {
                                    iterator1.remove();
                                    continue;
                                }
                                signers.add(membership);
                            }
                        }
                    }
                } else {
                    signers.add(b);
                }
            }
        }

        if (view != null) {
            view.showSignerList(signers);
        }
    }

    @Override
    public void onPagesChanged(List<BoardMember> members) {
        loadSigners();
    }

    @Override
    public void showSigners(List<User2> inSigners) {
        if (view != null) {
            view.showProgress();
        }
        if (inSigners != null) {
            JSONArray shortJsonArray = new JSONArray();
            for (User2 email : inSigners) {
                try {
                    if (org.apache.commons.lang3.StringUtils.isEmpty(email.getCustomName())) {
                        //有user_id的时候就用user_id
                        if (TextUtils.isEmpty(email.getUserId())) {
                            shortJsonArray.put(new JSONObject().put("email", email.getEmail()));
                        } else {
                            shortJsonArray.put(new JSONObject().put("user_id", email.getUserId()));
                        }
                    } else {
                        //自定义邮箱签名者按邮箱签名者创建
                        shortJsonArray.put(new JSONObject().put("email", email.getCustomName()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A new PageRepository is attached to the signature file's first page before
            // createSignees sends the whole array in one request. The progress shown above is
            // hidden only in these two callbacks.
            CommentService service = new PageRepository();
            service.attach(signatureFile.getFirstPage(), null);
            service.createSignees(shortJsonArray, new Callback<SignatureRequest>() {
                @Override
                public void onCompleted(SignatureRequest finalSignReq) {
                    if (view != null) {
                        view.hideProgress();
                        view.onSignerSelectionSaved();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (view != null) {
                        view.hideProgress();
                        view.onSignerSelectionFailed();
                    }
                }
            });
        }
    }

    @Override
    public void onOnlineChanged(boolean online) {
        loadSigners();
    }

    @Override
    public void onPagesAdded2(List<BoardMember> members) {
        loadSigners();
    }

    @Override
    public void onPagesRemoved2(List<BoardMember> members) {
        loadSigners();
    }

    /**
     * The remaining listener callbacks are left empty; only membership and online-state changes
     * affect this screen.
     */
    @Override
    public void onCompleted2() {

    }

    @Override
    public void setSignatureEnabled(boolean enable) {
        // Does nothing until bindModel has created the uploader; signatureFile must also be set by
        // then.
        if (signatureUploader != null) {
            // The file's current name and order number are passed back unchanged, so only the
            // enabled flag changes. Success or failure reaches the view as
            // showUploadResult(true/false).
            SignatureFile file = signatureFile;
            signatureUploader.updateSignatureFile(file, file.getName(), file.getOrderNumber(), enable, new Callback<Void>() {
                @Override
                public void onCompleted(Void var) {
                    if (view != null) {
                        view.showUploadResult(true);
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (view != null) {
                        view.showUploadResult(false);
                    }
                }
            });
        }
    }

    @Override
    public void onPageProgress(BoardMember boardMember, long i) {

    }

    @Override
    public void onSynced() {

    }

    @Override
    public void onItemUpdate(BinderApi.ItemUpdate itemUpdate) {

    }

    @Override
    public void onDeclined() {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onCleared() {

    }

    @Override
    public void onError2(int errCode, String errMsg) {

    }

    @Override
    public void onWarning(int errCode, String errMsg) {

    }

    @Override
    public void onFailed(int errCode, String errMsg) {

    }

    @Override
    public void setSignatureFile(SignatureFile file) {
        this.signatureFile = file;
    }

    @Override
    public void bindModel(Binder2 binder) {
        this.binder = binder;
        // Each bind creates a fresh uploader. attachView relies on it being there, so bindModel
        // has to come first.
        signatureUploader = new BinderServiceImpl();
    }

    @Override
    public void attachView(SelectSignerListView view) {
        // The base class stores the view first, so any loadSigners triggered by the subscription
        // below has a view to push to.
        super.attachView(view);
        // The listener is registered before subscribing, so events produced by the subscription
        // reach this presenter.
        signatureUploader.setBinderListener(this);
        signatureUploader.subscribeBinder(binder.getObjectId(), null);
    }
}
