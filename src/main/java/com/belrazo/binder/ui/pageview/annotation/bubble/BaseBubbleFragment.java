/*
 * Shared base for the speech-bubble and tag editing screens. It holds the BubbleTagData being
 * edited, plus the text field, audio recorder panel and style selector, which subclasses assign
 * before applyStyle or any style callback runs. Each selector callback writes its value into
 * bubbleData and restyles editText at once, so the data handed back matches what was shown.
 * Recorder panel events drive the VoiceRecorder singleton and AudioPlayer, with audioPath holding
 * the current recording until onDelete clears it. Layout resizes are queued through a Handler that
 * calls the subclass's showVoicePanel or showTextPanel.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.chat.VoiceRecorder;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;
import com.belrazo.core.audio.AudioPlayer;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class BaseBubbleFragment extends BaseFragment
    implements AudioRecorderPanel.RecordEventListener,
        AudioPlayer.PlaybackCallback,
        ResizeLinearLayout.ResizeListener,
        TextStyleSelectView.TextStyleListener,
        ActionBarProvider,
        SensorEventListener {

    private static final String TAG = BaseBubbleFragment.class.getSimpleName();

    /**
     * Built during construction with the no-argument Handler, so it is tied to the constructing
     * thread's Looper. Messages from onResize are queued and handled on that thread after the
     * current call returns.
     */
    private RecordStateHandler handler = new RecordStateHandler() ;

    /**
     * Assigned in onResume and used in onPause, so onPause relies on onResume having run first.
     */
    private SensorManager sensorManager;

    /**
     * The depth flag is ignored. The returned config delegates to configureActionBar, so
     * subclasses change the bar by overriding that method.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean depth) {
        return new ActionBarConfig() {
            @Override public void configureActionBar(ActionBarView actionBar) {
                BaseBubbleFragment.this.configureActionBar(actionBar);
            }
        };
    }

    /**
     * 从编辑界面返回评论UI更新数据
     */
    protected BubbleTagData bubbleData;

    protected OutlinedEditText editText;
    protected AudioRecorderPanel audioPanel;
    protected TextStyleSelectView styleSelectView;

    /**
     * Absolute path of the recording, or null when there is none. It is set here by
     * checkPermission or by a subclass from saved data, and cleared by onDelete.
     */
    protected String audioPath;    // 录制的文件名

    /**
     * String resource used as the action bar title by configureActionBar.
     */
    abstract protected int getTitleResId();

    /**
     * Only what == 1 is handled. An arg1 of 1 shows the voice panel, and any other arg1 shows the
     * text panel.
     */
    class RecordStateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (msg.arg1 == 1) {// UI更新音频录制面板
                    showVoicePanel();
                } else
                    showTextPanel();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Called on the handler's thread after a resize, when the root layout grew back or kept its
     * height.
     */
    protected abstract void showTextPanel();

    /**
     * Called on the handler's thread after the root layout shrank.
     */
    protected abstract void showVoicePanel();

    /**
     * Sets the title, a Cancel text on the left and a bold Done text on the right.
     */
    protected void configureActionBar(ActionBarView actionBar) {
        actionBar.setTitle(getTitleResId());
        actionBar.setLeftText(R.string.Cancel);
        actionBar.setRightBoldText(R.string.Done);
    }

    /**
     * Despite its name, this points the recorder at the SDK storage directory, prepares it and
     * starts recording. It replaces audioPath with the new file path. It returns false when no
     * path could be made, otherwise the result of startRecord.
     */
    @Override
    public boolean checkPermission(View status) {
        VoiceRecorder.getInstance().setRecordDir(BinderSdkController.getStorageDir());
        VoiceRecorder.getInstance().prepare();

        audioPath = VoiceRecorder.getInstance().getRecordAbsPath();
        if (audioPath == null) {
            Log.e(TAG, "onStartRecord getRecordAbsPath is null");
            return false;
        }
        return VoiceRecorder.getInstance().startRecord();
    }

    /**
     * Does nothing if the fragment is detached. Otherwise it asks for permission, and once
     * permission is granted the panel is told to start recording.
     */
    @Override
    public void onStart(final View status) {

        final FragmentActivity activity = getActivity();

        if (null == activity) {
            return;
        }

        // request for the permission
        mPermissionHelper.requestPermission(activity, 20190,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onPermissionsGranted(int requestCode) {
                        audioPanel.startRecording(null);
                    }
                });
    }

    /**
     * Playback progress is not shown.
     */
    @Override
    public void onProgress(float secondsPlayed, float secondsTotal) {
    }

    /**
     * Recorder panel stop event, separate from the lifecycle onStop() below. It stops the shared
     * recorder with a false flag.
     */
    @Override
    public void onStop(final View status) {
        VoiceRecorder.getInstance().stop(false);
    }

    @Override
    public void onResume2(final View status) {
        VoiceRecorder.getInstance().resume();
    }

    @Override
    public void onPause2(final View status) {
        VoiceRecorder.getInstance().pause();
    }

    /**
     * With no recording there is nothing to play. Registering this fragment as the callback before
     * play lets onCompletion reset the panel when playback ends.
     */
    @Override
    public void onPlay(final View status) {

        if (null == audioPath) {
            return;
        }

        AudioPlayer.getInstance(getActivity()).setCallback(this);
        AudioPlayer.getInstance(getActivity()).play(audioPath);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Recording and playback are stopped before the base class tears down.
     */
    @Override
    public void onDestroy() {
        stopRecording();
        super.onDestroy();
    }

    /**
     * Playback finished, so the panel returns to its done state.
     */
    @Override
    public void onCompletion() {
        audioPanel.setPlayDone(null);
    }

    /**
     * Removes the recording file if it exists and clears audioPath. After this, onPlay returns at
     * once and a saved bubble carries no voice path.
     */
    @Override
    public void onDelete(final View status)
    {
        if(null == audioPath) {
            return;
        }

        File file = new File(audioPath);
        if(file.exists()){
            file.delete();
        }
        audioPath = null;
    }

    /**
     * Reads the recording's length and shows it on the panel as a finished recording. The duration
     * metadata is in milliseconds and is divided by 1000 with integer division, so "12750" shows
     * as 12 seconds. Any failure, such as a missing file, is logged and leaves the panel
     * unchanged. The stream and the retriever are released in finally on every path.
     */
    public void initAudioStatus()
    {
        if(null == audioPath)
            return;

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(audioPath);
            // The retriever reads through the stream's descriptor, so the stream stays open until
            // extraction is done and is closed in finally.
            mmr.setDataSource(fis.getFD());
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // With no duration metadata the panel is left untouched.
            if (!TextUtils.isEmpty(duration)) {
                long audiolength = Long.parseLong(duration) / 1000;
                audioPanel.setRecordedTime(AudioRecorderPanel.RecordState.REC_DONE, (int)audiolength);
            }

        } catch (Throwable e) {
            Log.e(TAG, "initAudioStatus",e);
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * bubbleData.fontSize is treated as pixels. setTextSize(float) takes sp, so dividing by
     * scaledDensity converts it; for example, 48 with scaledDensity 3.0 becomes 16sp, which
     * renders as 48 pixels.
     */
    private void applyTextSize() {
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        editText.setTextSize(bubbleData.fontSize / scale);
    }

    /**
     * Matching ignores case. "start" and "end" map to left and right with vertical centering, and
     * any other value, including null, leaves the current gravity as it is.
     */
    private void applyTextAlignment(final String align) {
        if ("center".equalsIgnoreCase(align)) {
            editText.setGravity(Gravity.CENTER);
        } else if ("start".equalsIgnoreCase(align)) {
            editText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if ("end".equalsIgnoreCase(align)) {
            editText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }
    }

    /**
     * Pushes every stored style value into editText and mirrors it on the selector so both show
     * the same state. It needs bubbleData, editText and styleSelectView to be assigned. A null
     * color skips the editText setter, so the widget keeps its current color.
     */
    protected void applyStyle() {
        applyTextSize();
        if (null != bubbleData.fontColor)
            editText.setFontColor(bubbleData.fontColor);

        if (null != bubbleData.outlineColor)
            editText.setOutlineColor(bubbleData.outlineColor);

        editText.setTypeface(bubbleData.getTypeface());
        editText.setStrokeWidth(bubbleData.outlineWidth);
        applyTextAlignment(bubbleData.align);
        styleSelectView.setBold(bubbleData.isFontBold);
        styleSelectView.setItalic(bubbleData.isFontItalic);
        styleSelectView.setAlign(bubbleData.align);
        styleSelectView.setFontColor(bubbleData.fontColor);
        if (null != bubbleData.outlineColor)
            styleSelectView.setOutlineColor(bubbleData.outlineColor);

        styleSelectView.setFontName(bubbleData.fontName);
    }

    /**
     * Used by onDestroy and by subclass exit paths. It stops the shared recorder and releases the
     * player obtained for this activity.
     */
    protected void stopRecording() {
        com.belrazo.binder.ui.chat.VoiceRecorder.getInstance().stop(false);
        AudioPlayer.getInstance(getActivity()).release();
    }

    /**
     * The flag is written to bubbleData before the typeface is fetched from it again, so the saved
     * data and the shown text stay in step. The italic and font name callbacks follow the same
     * order.
     */
    @Override
    public void onBoldChanged(boolean isBold) {
        bubbleData.isFontBold = isBold;
        editText.setTypeface(bubbleData.getTypeface());
    }

    @Override
    public void onItalicChanged(boolean isItalic) {
        bubbleData.isFontItalic = isItalic;
        editText.setTypeface(bubbleData.getTypeface());
    }

    @Override
    public void onAlignChanged(String align) {
        // An unrecognised value is still stored, but applyTextAlignment leaves the gravity
        // unchanged.
        bubbleData.align = align;
        applyTextAlignment(align);
    }

    @Override
    public void onFontColorChanged(int fontColor) {
        bubbleData.fontColor = fontColor;
        editText.setFontColor(fontColor);
    }

    @Override
    public void onOutlineColorChanged(int outlineColor) {
        bubbleData.outlineColor = outlineColor;
        editText.setOutlineColor(outlineColor);
    }

    @Override
    public void onFontNameChanged(String font) {
        bubbleData.fontName = font;
        editText.setTypeface(bubbleData.getTypeface());
    }

    @Override
    public void onStrokeWidthDecreased() {
        // Each call lowers bubbleData.fontSize by one pixel unit (see applyTextSize) and reapplies
        // it. The increase callback below adds one in the same way.
        bubbleData.fontSize -= 1;
        applyTextSize();
    }

    @Override
    public void onStrokeWidthIncreased() {
        bubbleData.fontSize += 1;
        applyTextSize();
    }

    /**
     * Hides the soft keyboard for the window that editText is attached to.
     */
    @Override
    public void hideKeyboard() {
        ((InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(editText.getWindowToken(),0);
    }

    @Override
    public void onResize(int w, int h, int oldw, int oldh) {
        // A drop in height counts as the keyboard opening. For example, oldh 1800 and h 1100 send
        // arg1 1 (voice panel), while 1100 to 1800, or equal heights, send 0 (text panel).
        boolean isShow = (oldh > h ? true : false);   // 键盘的打开与消失，判断是上个状态的高度比当前状态高就是键盘打开
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = isShow ? (isShow ? 1 : 0) : 0;
        // Queued rather than called directly, so the panel switch runs after the resize callback
        // has returned.
        handler.sendMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listens to the default proximity sensor at UI rate. Events are currently ignored in
        // onSensorChanged.
        sensorManager = (SensorManager)getActivity().getSystemService(
                Context.SENSOR_SERVICE);
        sensorManager.registerListener(this,
                sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
                SensorManager.SENSOR_DELAY_UI);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume so that no listener stays registered while the
        // fragment is paused.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

}
