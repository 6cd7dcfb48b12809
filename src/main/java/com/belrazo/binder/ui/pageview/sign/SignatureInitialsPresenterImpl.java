/*
 * Saves a signer's initials and then their signature for the current signee of a signature file,
 * and supplies the screen with the stored initials and signature path. bindModel captures the
 * file, its creator's display name, the current signee and the BinderService from
 * createSignatureSource, so it must run before any other call. setBinderObject registers this
 * object as a signature listener, so deletions of the bound file reach the view. acceptSignature
 * chains removeMember (for non-anonymous signers only), updateSigneeInitials and
 * updateSigneeSignature, and reports progress, success or retry errors to any attached view.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CommentService;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.PageRepository;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.SignatureRequest;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.util.InputValidator;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.isdk.util.StringUtil;

import java.util.List;

public class SignatureInitialsPresenterImpl extends BasePresenter<SignatureInitialsView, SignatureFile> implements SignatureInitialsPresenter, SignatureService.SignatureListener {

    private SignatureFile signatureFile;
    private SignatureRequest currentSignee;
    /**
     * Filled in bindModel by createSignatureSource. Its getName supplies the initials and its
     * getTitle the stored signature path.
     */
    BinderService signatureSource;
    private BinderFileServiceImpl signatureTask;
    private String creatorName;

    @Override
    public void bindModel(SignatureFile signature) {
        this.signatureFile = signature;
        this.creatorName = NameUtils.getDisplayName(signature.getCreator());
        this.currentSignee = signatureFile.getCurrentSignee();
        signatureSource = createSignatureSource();
    }

    @Override
    public void setBinderObject(Binder2 binderValue) {
        // A new BinderFileServiceImpl is created on each call and kept, so that cleanup can
        // release it.
        signatureTask = new BinderFileServiceImpl();
        signatureTask.requestSignature(binderValue, null, this);
        signatureTask.listSignatureFiles(null);
    }

    /**
     * Passes the same path as both path arguments of updateSigneeSignature, for the current signee
     * on the file's first page. Completion ends the save chain and tells the view it succeeded.
     */
    public void uploadSignature(String fullSignPath) {
        CommentService commentService = new PageRepository();
        commentService.attach(signatureFile.getFirstPage(), null);
        commentService.updateSigneeSignature(currentSignee, fullSignPath, fullSignPath, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                if (view != null) {
                    view.hideProgress();
                    view.onSignatureSaved();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    view.showRetryError();
                }
            }
        });
    }

    /**
     * Second step of acceptSignature. Once the initials are stored, the signature path is chosen.
     * Anonymous signers (isSign true) use the image path held in AnnotationStyle. Others use
     * signatureSource.getTitle, fetched through removeItemListener2 when that value is null or
     * empty.
     */
    private void saveSignature(String initialsPath, boolean isSign) {
        CommentService commentService = new PageRepository();
        commentService.attach(signatureFile.getFirstPage(), null);
        commentService.updateSigneeInitials(currentSignee, initialsPath, false, new Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                AnnotationStyle.getInstance().setAnnotationText(initialsPath);
                if (!isSign) {
                    String signatureImagePath = signatureSource.getTitle();
                    if (StringUtil.isNullOrEmpty(signatureImagePath))
                        signatureSource.removeItemListener2(new EntityBase.EntityCallback() {
                            @Override
                            public void onCompleted(String s, String s1) {
                                uploadSignature(s1);
                            }

                            @Override
                            public void onProgress(String s, long l, long l1) {

                            }

                            @Override
                            public void onError(String s, int i, String s1) {
                                if (view != null) {
                                    view.showRetryError();
                                }
                            }
                        });
                    else
                        uploadSignature(signatureImagePath);
                } else {
                    uploadSignature(AnnotationStyle.getInstance().getFontSizeText());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                if (view != null) {
                    view.hideProgress();
                    view.showRetryError();
                }
            }
        });
    }

    @Override
    public void acceptSignature(String initialsText, boolean isSign) {
        if (view != null) {
            view.showProgress();
        }
        // Anonymous signers go straight to saveSignature. Otherwise signatureSource.removeMember
        // must succeed first, and if it fails the chain stops with a retry error.
        if (isSign) {
            saveSignature(initialsText, isSign);
        } else {
            signatureSource.removeMember(initialsText, new Callback<Void>() {

                @Override
                public void onCompleted(Void s) {
                    saveSignature(initialsText, isSign);
                }

                @Override
                public void onError(int i, String s) {
                    if (view != null) {
                        view.hideProgress();
                        view.showRetryError();
                    }
                }
            });
        }
    }

    @Override
    public void attachView(SignatureInitialsView mvpView) {
        view = mvpView;
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void getSignaturePath() {
        // Hands a non-blank stored path to the view synchronously, or else fetches it
        // asynchronously through removeItemListener2. A fetch error is silent, so the view keeps
        // its previous image and button state.
        String signaturePath = signatureSource.getTitle();
        if (!InputValidator.isBlank(signaturePath)) {
            if (view != null)
                view.showSignatureImage(signaturePath);
        } else {
            signatureSource.removeItemListener2(new EntityBase.EntityCallback() {
                @Override
                public void onCompleted(String key, String value) {
                    if (view != null) {
                        view.showSignatureImage(value);
                    }
                }

                @Override
                public void onProgress(String key, long current, long total) {

                }

                @Override
                public void onError(String key, int errCode, String errMsg) {

                }
            });
        }
    }

    @Override
    public String getInitialsText() {
        return signatureSource.getName();
    }

    @Override
    public void cleanup() {
        // Releases only the task created by setBinderObject. detachView clears the view reference
        // separately.
        if (signatureTask != null) {
            signatureTask.cleanup();
            signatureTask = null;
        }
    }

    @Override
    public void onSignaturesCreated(List<SignatureFile> list) {
    }

    /**
     * An update that marks this file deleted, or its deletion, is reported to the view, naming
     * the file's creator.
     */
    @Override
    public void onSignaturesUpdated(List<SignatureFile> list) {
        if (list != null) {
            // Each matching deleted entry triggers showFileDeleted, so a list holding the file
            // twice reports it twice.
            for (SignatureFile file : list) {
                if (signatureFile.equals(file) && file.isDeleted()) {
                    if (view != null) {
                        view.showFileDeleted(this.creatorName);
                    }
                }
            }
        }
    }

    @Override
    public void onSignaturesDeleted(List<SignatureFile> list) {
        // Unlike updates, a deletion only needs the file to be in the list by equals. The
        // isDeleted flag is not checked.
        if (list != null && list.contains(signatureFile) && view != null) {
            view.showFileDeleted(this.creatorName);
        }
    }

    /**
     * Returns the MyProfileInteractorImpl singleton, so every presenter instance reads the same
     * source.
     */
    BinderService createSignatureSource() {
        return MyProfileInteractorImpl.getInstance();
    }
}
