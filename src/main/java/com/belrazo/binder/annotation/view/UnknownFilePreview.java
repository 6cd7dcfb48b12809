/*
 * Shows a placeholder page for a board file that cannot be previewed, or a contact card page when
 * the file has a supported extension. On attach the view reads a BoardFile from its tag. For a
 * supported extension it fetches the original resource and parses the local copy with VCardLoader,
 * then fills in the avatar and name. Otherwise, or when parsing yields no card, showFileInfo fills
 * in the name, size, icon and message. The password button, spinner and status text are then
 * driven by setValidatingPassword and onFileChanged, which act only when the given file equals the
 * tagged one, so the tag must be set before attachment for any content to appear.
 */
package com.belrazo.binder.annotation.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.media.VCardLoader;
import com.belrazo.binder.util.FileUtils;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.NameUtils;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.SignatureVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import ezvcard.VCard;
import ezvcard.property.Photo;

import java.util.List;

import org.parceler.Parcels;

/**
 * Most widget references are checked for null before use, so a layout without a given widget just
 * skips that part of the update.
 */
public class UnknownFilePreview extends AnnotationView2 implements View.OnClickListener {

    private static final String TAG = UnknownFilePreview.class.getSimpleName();

    private TextView fileNameView;
    private TextView fileSizeView;
    private ImageView unknownIconView;
    private TextView messageView;
    private Button enterPasswordButton;
    private TextView statusView;
    private ProgressBar progressBar;
    private LinearLayout fileInfoLayout;
    private LinearLayout contactInfoLayout;
    private TextView contactNameView;
    private MXAvatarImageView avatarView;
    private BrandingBgButton detailsButton;

    public UnknownFilePreview(Context context) {
        super(context);
        // Binds the widgets once. Every later method works through these stored references rather
        // than looking views up again.
        initView();
    }

    /**
     * Returns an empty string when the file has no original resource, so the name line then ends
     * in a bare dash. Formatter.formatFileSize turns the byte count into locale-aware units, so
     * 1,500,000 bytes shows as roughly 1.5 MB.
     */
    private String getFileSizeText(BoardFile f) {
        String size = "";
        BinderFileResource originalResource = f.getOriginalResource();
        if (originalResource != null) {
            long contentLength = originalResource.getContentLength();
            size = Formatter.formatFileSize(getContext(), contentLength);
        }
        return size;
    }

    /**
     * Receives the parsed contact card. A null card means parsing produced nothing, so the plain
     * file layout is shown instead. If the view is not currently shown, the result is dropped.
     */
    private void setContactInfo(VCard vCard) {
        if (vCard == null) {
            showFileInfo(getTag());
            return;
        }
        // isShown is false when this view or an ancestor is hidden or no longer attached, so a
        // parse that finishes late changes nothing.
        if (!isShown()) {
            return;
        }
        String contactName = vCard.getFormattedName().getValue();
        String givenName = vCard.getStructuredName().getGiven();
        String familyName = vCard.getStructuredName().getFamily();
        List<Photo> photos = vCard.getPhotos();
        // The first embedded photo becomes the avatar. Without photos, the avatar is drawn from
        // initials built from the given and family names.
        if (photos != null && !photos.isEmpty()) {
            byte[] photoBytes = photos.get(0).getData();
            if (avatarView != null) {
                avatarView.setAvatarData(photoBytes, NameUtils.getInitials(givenName, familyName));
            }
        } else {
            if (avatarView != null) {
                avatarView.showAvatar(null, NameUtils.getInitials(givenName, familyName));
            }
        }
        if (contactNameView != null) {
            contactNameView.setText(contactName);
        }
    }

    protected void initView() {
        fileNameView = findViewById(R.id.tv_file_name);
        fileSizeView = findViewById(R.id.tv_file_size);
        unknownIconView = findViewById(R.id.files_unknown_big);
        messageView = findViewById(R.id.tv_msg);
        // Starts with the generic message. showFileInfo may replace it with the password prompt.
        messageView.setText(R.string.Preview_not_available);
        enterPasswordButton = findViewById(R.id.btn_enter_pwd);
        enterPasswordButton.setOnClickListener(this);
        statusView = findViewById(R.id.tv_status);
        // Status text and spinner stay hidden until a password validation or a conversion update
        // arrives.
        statusView.setVisibility(GONE);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(GONE);

        fileInfoLayout = findViewById(R.id.layout_file_info);
        contactInfoLayout = findViewById(R.id.layout_contact_info);
        avatarView = findViewById(R.id.iv_contact_avatar);
        contactNameView = findViewById(R.id.tv_contact_name);
        detailsButton = findViewById(R.id.btn_details);
        detailsButton.setOnClickListener(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_unknown_page;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The status text takes the branding color only when a page control is already present at
        // attach time.
        if (pageControl != null) {
            statusView.setTextColor(pageControl.getBrandingColor());
        }
        Object tag = getTag();
        if (tag instanceof BoardFile) {
            BoardFile f = (BoardFile) tag;
            // A supported extension selects the contact card path; every other BoardFile gets the
            // plain file layout at the end of this method.
            if (FileInfoUtils.hasSupportedExtension(f)) {
                final BinderFileResource resource = f.getOriginalResource();
                // Without an original resource there is nothing to fetch, and neither layout is
                // switched.
                if (resource == null) {
                    return;
                }
                // Requests the resource content. On completion the local path is handed to a
                // VCardLoader whose listener feeds setContactInfo.
                resource.uploadContent(new EntityBase.EntityCallback() {

                    @Override
                    public void onCompleted(String resourcePath, String localPath) {
                        // Large contact cards are parsed in a lighter mode
                        VCardLoader loader = new VCardLoader(resource.getContentLength() > 64 * 1000, new VCardLoader.VCardLoadListener() {

                            @Override
                            public void onVCardLoaded(VCard vCard) {
                                setContactInfo(vCard);
                            }
                        });
                        // Parsing runs on the shared AsyncTask thread pool, off the UI thread. For
                        // example, a 70,000-byte card exceeds 64 * 1000 = 64,000 and takes the
                        // lighter mode, while a 50,000-byte card does not.
                        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, localPath);
                    }

                    // Progress and errors produce no UI change here, so the contact layout stays
                    // as it was switched below.
                    @Override
                    public void onProgress(String resourcePath, long current, long total) {

                    }

                    @Override
                    public void onError(String resourcePath, int errorCode, String msg) {

                    }
                });
                // The contact layout is shown right away, before the content arrives, and its
                // avatar and name fill in once parsing completes.
                if (fileInfoLayout != null) {
                    fileInfoLayout.setVisibility(GONE);
                }
                if (contactInfoLayout != null) {
                    contactInfoLayout.setVisibility(VISIBLE);
                }
                // Returning here keeps showFileInfo from switching back to the file layout.
                return;
            }
            showFileInfo(tag);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The password button hands the tagged file to the page control's selectAnnotation;
        // nothing happens without a page control.
        if (id == R.id.btn_enter_pwd) {
            Object tag = getTag();
            if (tag instanceof BoardFile) {
                if (pageControl != null) {
                    pageControl.selectAnnotation((BoardFile) tag);
                }
            }
        } else if (id == R.id.btn_details) {
            Object obj = getTag();
            // Opens ContactDetailsFragment in a stack activity with the file wrapped in a
            // SignatureVO. The receiving side must read it under the same "BinderFileVO" key.
            if (obj instanceof BoardFile) {
                Bundle bundle = new Bundle();
                BoardFile f = (BoardFile) obj;
                SignatureVO element = new SignatureVO();
                element.setBoardFile(f);
                bundle.putParcelable("BinderFileVO",
                        Parcels.wrap(element));
                ViewUtils.startStackActivityWithFragment(getContext(), MXStackActivity.class,
                        ContactDetailsFragment.class.getName(), bundle);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only delegates. A parse still in flight can call setContactInfo afterwards, where the
        // isShown check discards it.
        super.onDetachedFromWindow();
    }

    @Override
    public void setValidatingPassword(BoardFile f) {
        // With native PDF turned off, showFileInfo never shows the password button, so no
        // validation UI is needed.
        if (!FlagManager.getInstance().isEnabled(R.bool.enable_native_pdf)) {
            Log.w(TAG, "setValidatingPassword: radaee pdf disabled!");
            return;
        }
        Object tag = getTag();
        // Only the tagged file reacts. The button is swapped for the spinner and a validating
        // message.
        if ((tag instanceof BoardFile) && ((BoardFile) tag).equals(f)) {
            if (enterPasswordButton != null) {
                enterPasswordButton.setVisibility(GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(VISIBLE);
            }
            if (statusView != null) {
                statusView.setVisibility(VISIBLE);
                statusView.setText(R.string.Msg_Validating_Password);
            }
        }
    }

    /**
     * Callers pass the view tag, which is cast without a check, so it must be a BoardFile.
     */
    private void showFileInfo(Object tag) {
        if (fileInfoLayout != null) {
            fileInfoLayout.setVisibility(VISIBLE);
        }
        if (contactInfoLayout != null) {
            contactInfoLayout.setVisibility(GONE);
        }
        BoardFile f = (BoardFile) tag;
        boolean isPwdProtPdf = FileUtils.isProtectedPdf(f);
        // The size is folded into the name line, as in "notes.bin - 12 kB", and the separate size
        // view is hidden.
        if (fileSizeView != null) {
            fileSizeView.setVisibility(GONE);
            if (fileNameView != null) {
                fileNameView.setText(String.format("%s - %s", f.getName(), getFileSizeText(f)));
            }
        }
        if (messageView != null) {

            // The password prompt needs both a protected PDF and the native PDF flag. The button
            // below uses the same condition, so message and button stay in step.
            if (isPwdProtPdf && FlagManager.getInstance().isEnabled(R.bool.enable_native_pdf)) {
                messageView.setText(R.string.Enter_password_to_view_file);
            } else {
                messageView.setText(R.string.Preview_not_available);
            }

        }
        if (unknownIconView != null) {
            unknownIconView.setImageResource(FileUtils.getFileIconRes(f, true));
        }
        if (enterPasswordButton != null) {
            enterPasswordButton
                    .setVisibility(isPwdProtPdf && FlagManager.getInstance().isEnabled(R.bool.enable_native_pdf) ? VISIBLE : GONE);
        }
    }

    /**
     * Updates the status widgets for conversion changes, but only for the file in this view's tag.
     */
    @Override
    public void onFileChanged(BoardFile file) {
        Object tag = getTag();
        if ((tag instanceof BoardFile) && ((BoardFile) tag).equals(file)) {
            int convertStatus = file.getFileConvertStatus();
            Log.i(TAG, "notifyFileUpdated: status={}", convertStatus);
            // Status 80 clears the spinner and status text. It shows the password button whenever
            // native PDF is enabled.
            if (convertStatus == 80) {
                if (progressBar != null) {
                    progressBar.setVisibility(GONE);
                }
                if (statusView != null) {
                    statusView.setVisibility(GONE);
                }
                if (enterPasswordButton != null) {
                    enterPasswordButton
                            .setVisibility(FlagManager.getInstance().isEnabled(R.bool.enable_native_pdf) ? VISIBLE : GONE);
                }
            } else if (file.getFileConvertStatus() == 20) {
                // Status 20 leaves only the spinner visible, hiding the button and the message.
                if (enterPasswordButton != null) {
                    enterPasswordButton.setVisibility(GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(VISIBLE);
                }
                if (statusView != null) {
                    statusView.setVisibility(GONE);
                }
                if (messageView != null) {
                    messageView.setVisibility(GONE);
                }
            } else if (file.getFileConvertStatus() == 30) {
                // Status views stay unchanged for this status
            } else {
                // Any status other than 80, 20 or 30 resets to the preview-unavailable message
                // with no spinner, status text or button.
                if (messageView != null) {
                    messageView.setText(R.string.Preview_not_available);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(GONE);
                }
                if (statusView != null) {
                    statusView.setVisibility(GONE);
                }
                if (enterPasswordButton != null) {
                    enterPasswordButton.setVisibility(GONE);
                }
            }
            // After every matching update the size view is made visible, and the name line and
            // icon are rebuilt from the tagged file.
            if (fileSizeView != null) {
                fileSizeView.setVisibility(VISIBLE);
            }
            if (fileNameView != null) {
                fileNameView.setText(String.format("%s - %s", ((BoardFile) tag).getName(), getFileSizeText((BoardFile) tag)));
            }
            if (unknownIconView != null) {
                unknownIconView.setImageResource(FileUtils.getFileIconRes(((BoardFile) tag), true));
            }
        }
    }
}
