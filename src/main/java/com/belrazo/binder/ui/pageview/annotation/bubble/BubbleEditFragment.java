/*
 * Speech-bubble editor screen built on the base bubble fragment. onCreate takes the BubbleTagData
 * parcel from the arguments and copies its bubble index and voice path. The view callbacks bind
 * the layout widgets to the base fields, fill in the text, restore the recording length, apply the
 * stored style and set the bubble background. Confirming builds a new BubbleTagData from the
 * edited state, chooses the drawable row by whether a recording remains, sets it as the activity
 * result and finishes the host activity. Cancelling stops audio and finishes without setting a
 * result.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.common.framework.R;

public class BubbleEditFragment extends BaseBubbleFragment implements View.OnClickListener {
	private View rootView;
	private ResizeLinearLayout rootLayout;
	private ImageButton leftButton;
	private ImageButton rightButton;
	
	/**
	 * Column into BUBBLE_DRAWABLES. It stays 0 when no arguments were given.
	 */
	private int bubbleIndex = 0; // 气泡图标
	/**
	 * Row 0 holds the six bubble styles without audio and row 1 holds the same six with audio,
	 * indexed as [hasVoice ? 1 : 0][style index 0..5]. BubbleTagFragment reads row 0 when a bubble
	 * is picked.
	 */
	public static final int[][] BUBBLE_DRAWABLES = {
		{
			R.drawable.speech_bubble_1_noaudio, R.drawable.speech_bubble_2_noaudio,
			R.drawable.speech_bubble_3_noaudio, R.drawable.speech_bubble_4_noaudio,
			R.drawable.speech_bubble_5_noaudio, R.drawable.speech_bubble_6_noaudio
		},
		{
		    R.drawable.speech_bubble_1, R.drawable.speech_bubble_2,
            R.drawable.speech_bubble_3, R.drawable.speech_bubble_4,
            R.drawable.speech_bubble_5, R.drawable.speech_bubble_6
		}
	};

    private FrameLayout voiceTextLayout;

    @Override protected int getTitleResId() {
        return R.string.Speech_Bubble;
    }

    /**
     * Hides the style selector and shows the voice/text frame. The frame is null-checked because
     * it is looked up by id.
     */
    @Override
	protected void showTextPanel() {
        styleSelectView.setVisibility(View.GONE);
        if (null != voiceTextLayout) {
            voiceTextLayout.setVisibility(View.VISIBLE);
        }
	}

    @Override
    protected void showVoicePanel() {
        styleSelectView.setVisibility(View.VISIBLE);
        if (null != voiceTextLayout) {
            voiceTextLayout.setVisibility(View.GONE);
        }
    }

	/**
	 * The arguments are expected to carry the parcel under "BubbleTagData". onCreateView reads
	 * bubbleData without a null check.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			bubbleData = getArguments().getParcelable("BubbleTagData");
			bubbleIndex = bubbleData.resIndex;
			audioPath = bubbleData.voicePath;
		}
	}

    /**
     * editText and styleSelectView are used without null checks, so the layout must contain them.
     * styleSelectView has to be assigned before applyStyle, because applyStyle writes to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootView =  inflater.inflate(R.layout.fragment_bubble_edit, container, false);
    	rootLayout = (ResizeLinearLayout)rootView.findViewById(R.id.rll_root);
        if (null != rootLayout) {
            rootLayout.setOnResizeListener(this);
        }
        voiceTextLayout = (FrameLayout)rootView.findViewById(R.id.fl_voice_text);
        editText = (OutlinedEditText)rootView.findViewById(R.id.edt_bubble_text);
        audioPanel = (AudioRecorderPanel)rootView.findViewById(R.id.audio_rec_panel);
        if (null != audioPanel) {
            audioPanel.setOnEventListener(this);
            audioPanel.setVisibility(View.VISIBLE);
        }

        editText.setText(bubbleData.textString);

        if (null != audioPath) {
            initAudioStatus();
        }

        styleSelectView = (TextStyleSelectView)rootView.findViewById(R.id.textPanel);
        styleSelectView.setListener(this);

        applyStyle();
    	return rootView;
    }
    
    /**
     * Wires the left and right image buttons to onClick, restores the recording length and text
     * again, and sets the background from the no-audio row.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
    	super.onViewCreated(view, savedInstanceState);
    	
    	leftButton = (ImageButton) view.findViewById(R.id.btn_left);
    	if (leftButton != null) {
			leftButton.setOnClickListener(this);
			leftButton.setSelected(true);
		}
    	rightButton = (ImageButton) view.findViewById(R.id.btn_right);
    	if (rightButton != null) {
    		rightButton.setOnClickListener(this);
    	}

        if (null != audioPath) {
            initAudioStatus();
        }

    	if (!TextUtils.isEmpty(bubbleData.textString)) {
			editText.setText(bubbleData.textString);
		}
		// Always uses row 0 here, whether or not there is a recording. resIndex must be in the
		// range 0..5.
		editText.setBackgroundResource(BUBBLE_DRAWABLES[0][bubbleData.resIndex]);
    }
    
    /**
     * Focuses the text and, 500 ms later, opens the soft keyboard for it. The delayed task checks
     * getActivity so it does nothing if the fragment was detached in the meantime.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	if (editText != null) {
    		editText.requestFocus();
    		Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (getActivity() != null) {
						InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(
								Context.INPUT_METHOD_SERVICE);
						inputMethodManager.showSoftInput(editText, 0);
					}
					
				}
			}, 500);
    		
		}
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * Stops recording and playback, then closes the screen without setting a result.
     */
    private void cancelAndDismiss() {
        stopRecording();
        dismiss();
	}
    // 保存数据并退出
    private void confirmAndDismiss() {
        // Built fresh from the edited state, not by reusing bubbleData. Recording is stopped
        // before audioPath is read.
        BubbleTagData newBubbleTagData = new BubbleTagData(true);
        stopRecording();
        newBubbleTagData.voicePath = audioPath;
        // True exactly when a recording path remains; after onDelete it is false.
        newBubbleTagData.isVoice = (null != newBubbleTagData.voicePath);
        newBubbleTagData.textString = editText.getText().toString();
        // For example, bubbleIndex 2 with a recording selects BUBBLE_DRAWABLES[1][2], which is
        // speech_bubble_3.
        newBubbleTagData.resId = BUBBLE_DRAWABLES[newBubbleTagData.isVoice ? 1 : 0][bubbleIndex];

        newBubbleTagData.isFontBold = bubbleData.isFontBold;
        newBubbleTagData.isFontItalic = bubbleData.isFontItalic;
        newBubbleTagData.fontSize = bubbleData.fontSize;
        newBubbleTagData.fontColor = bubbleData.fontColor;
        newBubbleTagData.outlineColor = bubbleData.outlineColor;
        newBubbleTagData.fontName = bubbleData.fontName;
        newBubbleTagData.align = bubbleData.align;
        newBubbleTagData.resIndex = bubbleData.resIndex;
        newBubbleTagData.applyChanges(bubbleData);

        // 返回修改后的气泡评论编辑和内容数据给其父Activity
        Intent intent = new Intent();
        // Uses the same key as the incoming argument, so the caller reads the result back under
        // "BubbleTagData".
        intent.putExtra("BubbleTagData", newBubbleTagData);
        Activity actx = getActivity();
        actx.setResult(Activity.RESULT_OK, intent);
        dismiss();
    }

    /**
     * Finishes the whole host activity, not just this fragment.
     */
    protected void dismiss() {
        getActivity().finish();
    }

    @Override
	public void onClick(View v) {
		int id = v.getId();
        if (id == R.id.btn_left_text) {
            cancelAndDismiss();
        } else if (id == R.id.btn_right_text) {
            confirmAndDismiss();
        }
	}
}
