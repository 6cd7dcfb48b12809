/*
 * Shows a just-recorded video clip for review and lets the user play or discard it, or save it
 * through a subclass. onCreate reads the clip, target entity and folder from the arguments and,
 * when an entity is present, creates and binds a ClipPresenterImpl. onViewCreated then extracts
 * duration, size and preview frames from the video file, fills in the thumbnail and info text, and
 * attaches the presenter. Discarding or pressing back deletes the file. Presenter results arrive
 * through the ClipPreviewView methods, and detachView and cleanup run as the view and the fragment
 * are destroyed.
 */
package com.belrazo.binder.ui.pageview.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseActivity.BackPressHandler;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.media.MediaPickTask;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.AlertDialog.AlertDialogBuilder;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.FileUriHelper;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.binder.ui.vo.IdTitlePair;
import com.belrazo.binder.ui.vo.VideoInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.parceler.Parcels;

import lombok.SneakyThrows;

public abstract class ClipPreviewFragment extends BaseFragment implements ClipPreviewView,
        ActionBarProvider, View.OnClickListener, BackPressHandler {
    private static final String TAG = ClipPreviewFragment.class.getSimpleName();
    /**
     * Null when the arguments carry no IdTitlePair entity; every use is guarded, so saving is then
     * unavailable.
     */
    protected ClipPresenter presenter;

    private TextView infoView;
    private ImageView thumbnailView;
    private Button shareButton;
    private Button discardButton;

    /**
     * Built anew by loadArguments and filled further by extractClipMetadata; subclasses read it
     * when saving.
     */
    protected VideoInfo clip;
    private Binder2 entity = null;
    private ChatControllerImpl chatController;
    /**
     * Null unless the arguments wrap a FileVO.
     */
    protected Folder3 folder = null;

    private void deleteClipFile() {
        // A missing or empty path means there is nothing to delete. FileUtils.forceDelete throws
        // IOException if the file is absent or cannot be removed, and here that is only printed.
        if (clip != null && !TextUtils.isEmpty(clip.getPath())) {
            Log.i(TAG, "deleting clip: {}", clip.getPath());
            try {
                FileUtils.forceDelete(new File(clip.getPath()));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void loadArguments() {
        // Missing arguments leave duration 0 and an empty name and path, which later steps treat
        // as no file.
        clip = new VideoInfo();
        final Bundle args = super.getArguments();
        if (args != null) {
            clip.setLength(args.getLong("duration", 0));
            clip.setName(args.getString("recordName", ""));
            clip.setPath(args.getString("path", ""));
            Parcelable entityParcelable = args.getParcelable("entity");
            Object obj = Parcels.unwrap(entityParcelable);
            // Only an IdTitlePair yields an entity, and only its id is copied into a fresh
            // Binder2.
            if (obj instanceof IdTitlePair) {
                IdTitlePair info = (IdTitlePair) obj;
                entity = new Binder2();
                entity.setObjectId(info.getId());
            }

            Parcelable folderParcelable = args.getParcelable("folder");
            Object folderObj = Parcels.unwrap(folderParcelable);
            if (folderObj != null) {
                if (folderObj instanceof FileVO) {
                    FileVO fileVO = (FileVO) folderObj;
                    folder = fileVO.toFolder();
                }
            }
        }

        // The presenter exists only when there is an entity, so the lifecycle methods and the
        // share subclass all check it for null.
        if (entity != null) {
            presenter = new ClipPresenterImpl();
            presenter.bindModel(entity);
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject(entity.getObjectId(), "ChatController");
            if (chatController != null) {
                chatController.getChatConfig();
            }
        }
    }

    private void bindClip() {
        // Metadata must be extracted first, because updateInfo shows the thumbnail path and length
        // that it sets.
        extractClipMetadata(clip);
        updateInfo();
    }

    private void updateInfo() {
        if (clip == null || super.isDetached()) {
            return;
        }

        thumbnailView.setImageDrawable(Drawable.createFromPath(clip.getThumbnailPath()));

        String size = null;
        if (!TextUtils.isEmpty(clip.getPath())) {
            File clipFile = new File(clip.getPath());
            if (clipFile.exists()) {
                // byteCountToDisplaySize rounds down to whole units, so a 5,500,000-byte file
                // shows as 5 MB.
                size = FileUtils.byteCountToDisplaySize(FileUtils.sizeOf(clipFile));
            }
        }

        if (TextUtils.isEmpty(size)) {
            size = "0";
        }
        // Produces the formatted duration, a bar, then the size, with size "0" when the path is
        // empty or the file is missing.
        infoView.setText(String.format("%s | %s", AppUiUtils.formatDurationHms(clip.getLength()), size));
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean dragEnabled) {
        return new ActionBarConfig() {
            @Override
            public void configureActionBar(ActionBarView actionbar) {
                ClipPreviewFragment.this.configureActionBar(actionbar);
            }
        };
    }

    @Override
    public boolean handleBackPress() {
        // Leaving by back deletes the recording, just as discarding does.
        deleteClipFile();
        return false;
    }

    protected void configureActionBar(ActionBarView actionbar) {
        actionbar.hideLeftText();
        actionbar.setTitle(R.string.Preview);
    }

    @Override
    public void dismiss() {
        // Finishes the hosting stack activity; it is called on discard and by the presenter after
        // a successful save.
        ViewUtils.finishStackActivity(super.getActivity());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The share button is registered with this listener too but is not handled here;
        // ClipShareFragment overrides onClick for it.
        if (id == R.id.image_play) {
            if (!TextUtils.isEmpty(clip.getPath())) {
                final Context context = BinderSdkController.getAppContext();
                final File file = new File(clip.getPath());
                // The player is given a content Uri that FileUriHelper builds for the clip file.
                Uri contentUri = FileUriHelper.getUriForFile(context, file);
                ViewUtils.openVideo(context, contentUri);
            }
        } else if (id == R.id.clip_discard_button) {
            deleteClipFile();
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before any view exists, so clip and presenter are ready when
        // onViewCreated binds the clip and attaches the presenter.
        loadArguments();

        String message = null;
        if (getArguments() != null) {
            message = getArguments().getString("message");
        }

        // Show alert dialog
        if (message != null && !message.isEmpty()) {
            // A non-empty message argument is shown in a dialog tagged dialog_message.
            AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.OK, this);
            super.showDialog(builder.build(), "dialog_message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRootView = inflater.inflate(R.layout.fragment_clip_preview, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cleanup runs only here, after onDestroyView has already detached the view.
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Clearing the presenter's view stops late save callbacks from touching views that are
            // being destroyed.
            presenter.detachView();
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        thumbnailView = (ImageView) view.findViewById(R.id.iv_thumbnail);
        infoView = (TextView) view.findViewById(R.id.tv_info);

        view.findViewById(R.id.image_play).setOnClickListener(this);
        shareButton = (Button) view.findViewById(R.id.clip_share_button);
        shareButton.setOnClickListener(this);
        discardButton = (Button) view.findViewById(R.id.clip_discard_button);
        discardButton.setOnClickListener(this);
        // Views are looked up before bindClip writes to them. The presenter is attached last, so
        // attachView runs after bindModel from onCreate.
        bindClip();
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onClipCreated(BoardFile file) {
        // With no entity or no returned file nothing happens; otherwise NavigationHelper opens the
        // page view for the entity with the new file.
        if (entity != null && file != null) {
            NavigationHelper.navigateToPageViewRefresh(getActivity(), entity, file, true);
        }
    }

    @Override
    public void showError(int errorCode, String message) {
        AppUiUtils.showFileErrorDialog(getContext(), errorCode, message);
    }

    @SneakyThrows
    private void extractClipMetadata(VideoInfo clip) {
        if (TextUtils.isEmpty(clip.getPath())) {
            return;
        }
        File videoFile = new File(clip.getPath());
        if (!videoFile.exists()) {
            return;
        }
        // Generated images are written next to the video, in its folder.
        File parentFolder = videoFile.getParentFile();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(clip.getPath());
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                // METADATA_KEY_DURATION is in milliseconds; if it is absent or not a number, the
                // duration from the arguments stays.
                clip.setLength(Long.parseLong(duration));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // try a frame near 0.5s first, then fall back to any frame
            Bitmap frame = mediaMetadataRetriever.getFrameAtTime((int) (0.5f * 1000000));
            // Times are in microseconds, so the first request was for 500000 us. The second
            // request passes -500000, and then the call with no argument is tried.
            if (frame == null) {
                frame = mediaMetadataRetriever.getFrameAtTime((int) (-0.5f * 1000000));
                if (frame == null) {
                    frame = mediaMetadataRetriever.getFrameAtTime();
                }
            }
            // With no frame at all, width, height and both image paths keep their earlier values.
            if (frame != null) {
                int width;
                String videoWidth = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                try {
                    width = Integer.parseInt(videoWidth);
                    clip.setWidth(width);
                } catch (NumberFormatException e) {
                    // A missing or unparsable dimension falls back to 1024, so the fit
                    // computations below still get a size.
                    clip.setWidth(1024);
                }

                int height;
                String videoHeight = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                try {
                    height = Integer.parseInt(videoHeight);
                    clip.setHeight(height);
                } catch (NumberFormatException e) {
                    clip.setHeight(1024);
                }

                // The millisecond timestamp prefixes both image names, so repeated extractions
                // into the same folder write distinct files.
                String uniquePrefix = String.valueOf(System.currentTimeMillis());
                File background = new File(parentFolder, uniquePrefix + "background.jpg");
                // The background is fitted within 1024 by 1024 and saved at quality 85; the
                // thumbnail is fitted within 380 by 336 and saved at quality 90.
                int[] result = MediaPickTask.computeFitSize(clip.getWidth(), clip.getHeight(), 1024, 1024);
                String backgroundPath = BitmapUtils.saveScaled(frame, background, result[0], result[1], 85);
                clip.setBackgroundPath(backgroundPath);

                File targetFile = new File(videoFile.getParentFile(), uniquePrefix + "thumbnail.jpg");
                result = MediaPickTask.computeFitSize(clip.getWidth(), clip.getHeight(), 380, 336);
                String thumbnailPath = BitmapUtils.saveThumbnail(frame, targetFile, result[0], result[1], 90);
                clip.setThumbnailPath(thumbnailPath);
            }
        } catch (Exception e) {
            Log.e(TAG, "createRecord()", e);
        } finally {
            try {
                // Once created, the retriever is released whether extraction succeeded or failed.
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                Log.e(TAG, "createRecord()", e);
            }
        }
    }

}
