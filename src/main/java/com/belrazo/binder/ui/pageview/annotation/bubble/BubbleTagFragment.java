/*
 * Picker screen offering five text tags, five voice tags and six bubble styles. A click stores the
 * choice's voice flag, drawable and index in the BubbleTagData received from the arguments. It
 * then opens the matching editor fragment in a new stack activity with
 * FLAG_ACTIVITY_FORWARD_RESULT, so the editor's result goes to whoever started this picker, and
 * finishes the picker. A click on btn_right_text finishes without choosing anything.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.common.framework.R;

public class BubbleTagFragment extends Fragment implements View.OnClickListener, ActionBarProvider {
	private View rootView;
	/**
	 * Received from the arguments. It is changed in place by returnTagResult and then passed on to
	 * the editor.
	 */
	private BubbleTagData bubbleData;

	/**
	 * The arguments are read without a null check, so they must be present and hold the
	 * "BubbleTagData" parcel.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bubbleData = getArguments().getParcelable("BubbleTagData");
	}

    /**
     * This fragment becomes the click listener for all sixteen choice buttons: five text tags,
     * five voice tags and six bubbles.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	rootView =  inflater.inflate(R.layout.fragment_bubble, container, false);
        // For text buttons
        rootView.findViewById(R.id.imgb_text_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_good_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_warning_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_question_tag_text).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_like_tag_text).setOnClickListener(this);
        // For voice buttons
        rootView.findViewById(R.id.imgb_voice_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_good_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_warning_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_questions_tag_voice).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_like_tag_voice).setOnClickListener(this);
        // For bubble buttons
        rootView.findViewById(R.id.imgb_bubble1).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble2).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble3).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble4).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble5).setOnClickListener(this);
        rootView.findViewById(R.id.imgb_bubble6).setOnClickListener(this);
        return rootView;
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    /**
     * Shows Cancel on the right and hides the left text.
     */
    protected void configureActionBar(ActionBarView actionBar) {
        actionBar.setTitle(R.string.Bubbles_and_Tags);
        actionBar.setRightText(R.string.Cancel);
        actionBar.hideLeftText();
    }

    /**
     * The depth flag is ignored and the bar setup is delegated to configureActionBar.
     */
    @Override
    public ActionBarConfig getActionBarConfig(boolean depth) {
        return new ActionBarConfig() {
            @Override public void configureActionBar(ActionBarView actionBar) {
                BubbleTagFragment.this.configureActionBar(actionBar);
            }
        };
    }

    /**
     * Writes the choice into bubbleData, parcels it into new arguments and starts the editor named
     * by targetFragmentName.
     */
    protected void returnTagResult(boolean isBubble, boolean isVoice, int resId, int resIndex, String targetFragmentName) {
        bubbleData.isVoice = isVoice;
        bubbleData.resId = resId;
        bubbleData.resIndex = resIndex;

        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", bubbleData);

        // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to the new activity.
        // The editor must therefore be started before this activity finishes, so its setResult
        // reaches the original caller.
        ViewUtils.startStackActivityWithFlags(getActivity(),
                NavigationHelper.getActivityClass(8),
                targetFragmentName, args, targetFragmentName, false,
                Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        Activity activity = getActivity();
        activity.finish();
    }

    protected void dismiss() {
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        getTargetRequestCode();
    }
    
	/**
	 * Each group maps its buttons to an index in the fixed order plain, good, warning, question,
	 * like (0..4), or bubble1..bubble6 to 0..5. For example, imgb_warning_tag_voice gives index 2
	 * and VOICE_TAG_ICONS[0][2].
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
        if (id == R.id.btn_right_text) {// 取消气泡和标签评论
            dismiss();
        }
        // 返回选中的文本标签评论数据
        else if (id == R.id.imgb_text_tag_text || id == R.id.imgb_good_tag_text || id == R.id.imgb_like_tag_text
                || id == R.id.imgb_warning_tag_text || id == R.id.imgb_question_tag_text) {
            int idx = 0;
            if (id == R.id.imgb_good_tag_text) {
                idx = 1;
            } else if (id == R.id.imgb_warning_tag_text) {
                idx = 2;
            } else if (id == R.id.imgb_question_tag_text) {
                idx = 3;
            } else if (id == R.id.imgb_like_tag_text) {
                idx = 4;
            }
            // Text tags pass isVoice false and take their icon from row 0 of TEXT_TAG_ICONS.
            returnTagResult(false, false, TagEditFragment.TEXT_TAG_ICONS[0][idx], idx, TagEditFragment.class.getName());
        }
        // 返回选中的语音标签评论数据
        else if (id == R.id.imgb_voice_tag_voice || id == R.id.imgb_good_tag_voice || id == R.id.imgb_like_tag_voice
                || id == R.id.imgb_warning_tag_voice || id == R.id.imgb_questions_tag_voice) {
            int idx = 0;
            if (id == R.id.imgb_good_tag_voice) {
                idx = 1;
            } else if (id == R.id.imgb_warning_tag_voice) {
                idx = 2;
            } else if (id == R.id.imgb_questions_tag_voice) {
                idx = 3;
            } else if (id == R.id.imgb_like_tag_voice) {
                idx = 4;
            }
            returnTagResult(false, true, TagEditFragment.VOICE_TAG_ICONS[0][idx], idx, TagEditFragment.class.getName());
        }
        // 返回选中的气泡评论数据
        else if (id == R.id.imgb_bubble1 || id == R.id.imgb_bubble2 || id == R.id.imgb_bubble3 || id == R.id.imgb_bubble4
                || id == R.id.imgb_bubble5 || id == R.id.imgb_bubble6) {
            int idx = 0;
            if (id == R.id.imgb_bubble2) {
                idx = 1;
            } else if (id == R.id.imgb_bubble3) {
                idx = 2;
            } else if (id == R.id.imgb_bubble4) {
                idx = 3;
            } else if (id == R.id.imgb_bubble5) {
                idx = 4;
            } else if (id == R.id.imgb_bubble6) {
                idx = 5;
            }
            // A bubble starts with the no-audio drawable. BubbleEditFragment picks the audio row
            // later if a recording is kept.
            returnTagResult(true, false, BubbleEditFragment.BUBBLE_DRAWABLES[0][idx], idx, BubbleEditFragment.class.getName());
		}
		// Runs after every branch, so any click closes the picker, including a click whose id
		// matches no choice.
		dismiss();
	}
}
