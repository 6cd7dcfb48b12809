package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads a binder's signature files for SignFileListFragment and keeps the list current; sign,
 * preview and decline go back to the view or to the binder service.
 */
public class SignatureFilesPresenter extends BasePresenter<SignatureFilesView, BinderVO>
        implements SignFileListPresenter, SignatureService.SignatureListener {
    private static final String TAG = "SignatureFilesPresenter";

    private Binder2 binder;
    private SignatureService fileService;
    private BinderApi binderApi;
    private final List<SignatureFile> files = new ArrayList<>();

    SignatureService createFileService() {
        return new BinderFileServiceImpl();
    }

    BinderApi createBinderApi() {
        return new BinderServiceImpl();
    }

    @Override
    public void bindModel(BinderVO binderVO) {
        binder = new Binder2();
        binder.setObjectId(binderVO.toBinder().getBoardId());
        binder.setEntityId(binderVO.getTitle());

        fileService = createFileService();
        fileService.requestSignature(binder, null, this);

        binderApi = createBinderApi();
        binderApi.subscribeBinder(binder.getObjectId(), null);
    }

    @Override
    public void attachView(SignatureFilesView view) {
        super.attachView(view);
        loadFiles();
    }

    private void loadFiles() {
        if (fileService == null) {
            return;
        }
        fileService.listSignatureFiles(new Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> loaded) {
                files.clear();
                if (loaded != null) {
                    files.addAll(loaded);
                }
                showFiles();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "listSignatureFiles: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void submitDecline(SignatureFile file, String declineReason) {
        showProgress();
        binderApi.declineSignatureFile(file, declineReason, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "declineSignatureFile: errorCode={}, message={}", errorCode, message);
                hideProgress();
                if (view != null) {
                    if (errorCode == 400 && "item object not found".equals(message)) {
                        view.showFileNotFound();
                    } else {
                        view.onDeclineFailed();
                    }
                }
            }
        });
    }

    @Override
    public void signFile(SignatureFile file) {
        if (view != null) {
            view.signFile(binder, file);
        }
    }

    @Override
    public void previewFile(SignatureFile file) {
        if (view != null) {
            view.viewFile(binder, file);
        }
    }

    @Override
    public void confirmFile(SignatureFile file) {
        if (view != null) {
            view.viewFile(binder, file);
        }
    }

    @Override
    public Binder2 getBinder() {
        return binder;
    }

    private void showFiles() {
        if (view != null) {
            view.setListItems(new ArrayList<>(files));
        }
    }

    @Override
    public void onSignaturesCreated(List<SignatureFile> signatures) {
        for (SignatureFile file : signatures) {
            if (!files.contains(file)) {
                files.add(file);
            }
        }
        showFiles();
    }

    @Override
    public void onSignaturesUpdated(List<SignatureFile> signatures) {
        for (SignatureFile file : signatures) {
            int index = files.indexOf(file);
            if (index >= 0) {
                files.set(index, file);
            } else {
                files.add(file);
            }
        }
        showFiles();
    }

    @Override
    public void onSignaturesDeleted(List<SignatureFile> signatures) {
        files.removeAll(signatures);
        showFiles();
    }

    @Override
    public void cleanup() {
        super.cleanup();
        if (fileService != null) {
            fileService.cleanup();
            fileService = null;
        }
        if (binderApi != null) {
            binderApi.cleanup();
            binderApi = null;
        }
    }
}
