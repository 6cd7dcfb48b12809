/*
 * Edits one text or voice tag bubble inside a host activity and returns the finished tag as the
 * activity result. onCreate loads the incoming BubbleTagData into isVoice, bubbleIndex, isLeft and
 * the inherited bubbleData, plus either audioPath or the initial text. onCreateView and
 * onViewCreated then build the views, the side buttons and a ViewPager with five pages, each
 * showing one bubble shape. A side button click rewrites the side of every page and rebuilds the
 * pages that changed, and saving reads the shape from the pager's current page. Save and cancel
 * both finish the activity, and only save sets a result.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TagEditFragment extends BaseBubbleFragment
        implements View.OnClickListener {

    private static final String TAG = TagEditFragment.class.getSimpleName();

    /**
     * Describes one pager page: which icon column it shows and on which side. isLeft is mutable so
     * that setBubbleSide can flip every page in place.
     */
    private static class TagItem {
        public int index;
        public boolean isLeft;

        public TagItem(int index, boolean isLeft) {
            this.index = index;
            this.isLeft = isLeft;
        }
    }

    /**
     * Drawable table indexed as [row][bubble index], where the row is chosen from the bubble side.
     * The five columns line up with the five TagItems built in onViewCreated, so a new shape needs
     * a column in both rows and a new item.
     */
    public final static int VOICE_TAG_ICONS[][] = {
            {
                    R.drawable.voice_tag_voice,
                    R.drawable.good_tag_voice,
                    R.drawable.warning_tag_voice,
                    R.drawable.question_tag_voice,
                    R.drawable.like_tag_voice
            },
            {
                    R.drawable.voice_tag_voice_right,
                    R.drawable.good_tag_voice_right,
                    R.drawable.warning_tag_voice_right,
                    R.drawable.question_tag_voice_right,
                    R.drawable.like_tag_voice_right
            }
    };

    /**
     * Text counterpart of VOICE_TAG_ICONS with the same shape of two rows of five columns. saveTag
     * and TagBubbleFragment read it when not in voice mode.
     */
    public final static int TEXT_TAG_ICONS[][] = {
            {
                    R.drawable.text_tag_text,
                    R.drawable.good_tag_text,
                    R.drawable.warning_tag_text,
                    R.drawable.question_tag_text,
                    R.drawable.like_tag_text
            },
            {
                    R.drawable.text_tag_text_right,
                    R.drawable.good_tag_text_right,
                    R.drawable.warning_tag_text_right,
                    R.drawable.question_tag_text_right,
                    R.drawable.like_tag_text_right
            }
    };

    private ViewPager viewPager;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TagPagerAdapter adapter;
    private FrameLayout bubbleTypesContainer;
    private ResizeLinearLayout rootLayout;
    private View rootView;

    /**
     * These are filled in onCreate and read in onCreateView and onViewCreated, so they must be set
     * before the view is built. Without arguments the defaults here stay: text mode, shape 0, not
     * flipped.
     */
    private boolean isVoice = false;
    private int bubbleIndex = 0;
    private boolean isLeft = false;
    private String initialText;

    private void setBubbleSide(boolean isLeft) {
        // Leaves everything untouched while the adapter has no item list.
        if (null == adapter.getItems())
            return;

        this.isLeft = !isLeft;
        List<TagItem> items = adapter.getItems();
        // Every page takes the same side, so the pager never mixes shapes from both rows.
        for (TagItem item : items) {
            item.isLeft = isLeft;
        }
        // notifyDataSetChanged makes the pager ask getItemPosition again. Each page whose fragment
        // side no longer matches its item gets POSITION_NONE and is recreated with the other icon.
        adapter.refresh();
    }

    /**
     * Finishes the activity without setting a result, so the caller gets RESULT_CANCELED unless a
     * result was set earlier. Any running recording is stopped.
     */
    private void cancelEdit() {
        dismiss();
        stopRecording();
    }

    /**
     * Sets the two buttons' selected states and the side of all pages together. onViewCreated also
     * calls this pair of methods to restore the loaded side.
     */
    private void selectLeftMode() {
        leftButton.setSelected(false);
        rightButton.setSelected(true);
        setBubbleSide(true);
    }

    private void selectRightMode() {
        leftButton.setSelected(true);
        rightButton.setSelected(false);
        setBubbleSide(false);
    }

    private void saveTag() {
        // A voice tag with no recorded audio is not saved, and the editor stays open.
        if (isVoice && null == audioPath) {
            Log.w(TAG, "onTextEditDone, don't have voice");
            return;
        }
        // Recording is stopped before audioPath is copied into the result.
        stopRecording();

        BubbleTagData data = new BubbleTagData(false);
        // The shape comes from the page the pager last set as primary, not from bubbleIndex, so
        // swiping changes the saved shape. The cast relies on every page being a
        // TagBubbleFragment.
        TagBubbleFragment fragment = (TagBubbleFragment) adapter.getCurrentFragment();
        int resIndex = fragment.getBubbleIndex();
        data.isFlipped = isLeft;
        data.isVoice = isVoice;
        data.resIndex = resIndex;
        // Style fields are copied from bubbleData, so the formatting chosen in the style panel is
        // kept.
        data.isFontBold = bubbleData.isFontBold;
        data.isFontItalic = bubbleData.isFontItalic;
        data.fontSize = bubbleData.fontSize;
        data.fontColor = bubbleData.fontColor;
        data.outlineColor = bubbleData.outlineColor;
        data.fontName = bubbleData.fontName;
        data.align = bubbleData.align;

        if (!isVoice) {
            data.textString = editText.getText().toString();
            // Row 1 is used when flipped. For example, isLeft true with resIndex 2 gives
            // TEXT_TAG_ICONS[1][2], R.drawable.warning_tag_text_right.
            data.resId = TEXT_TAG_ICONS[isLeft ? 1 : 0][resIndex];
        } else {
            data.resId = VOICE_TAG_ICONS[isLeft ? 1 : 0][resIndex];
            // Only one of textString and voicePath is filled, which matches how onCreate reads
            // these fields back.
            data.voicePath = audioPath;
        }

        Intent intent = new Intent();
        // The extra uses the same "BubbleTagData" key that onCreate reads from its arguments.
        intent.putExtra("BubbleTagData", data);
        getActivity().setResult(Activity.RESULT_OK, intent);
        dismiss();
    }

    @Override
    protected int getTitleResId() {
        return isVoice ? R.string.Voice_Tag: R.string.Text_Tag;
    }

    @Override
    protected void showTextPanel() {
        // Text mode shows the bubble type container in place of the style selector, and
        // showVoicePanel does the reverse. The container is null checked because the layout may
        // not provide fl_bubble_types.
        styleSelectView.setVisibility(View.GONE);
        if (null != bubbleTypesContainer)
            bubbleTypesContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showVoicePanel() {
        styleSelectView.setVisibility(View.VISIBLE);
        if (null != bubbleTypesContainer)
            bubbleTypesContainer.setVisibility(View.GONE);
    }

    protected void dismiss() {
        // Save and cancel both close the editor here by ending the host activity, not just
        // removing the fragment.
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // The two text buttons map to cancel and save, and the two image buttons map to the side
        // modes. Any other id is ignored.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            cancelEdit();
        } else if (id == R.id.btn_right_text) {
            saveTag();
        } else if (id == R.id.btn_left) {
            selectLeftMode();
        } else if (id == R.id.btn_right) {
            selectRightMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (null != getArguments()) {
            BubbleTagData bubbleTagData = getArguments().getParcelable("BubbleTagData");
            bubbleData = bubbleTagData;
            isVoice = bubbleTagData.isVoice;
            bubbleIndex = bubbleTagData.resIndex;
            isLeft = bubbleTagData.isFlipped;

            // Only the field for the tag's kind is restored, and the other keeps its default.
            if (bubbleTagData.isVoice) {
                audioPath = bubbleTagData.voicePath;
            } else {
                initialText = bubbleTagData.textString;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tag_edit, container, false);

        rootLayout = (ResizeLinearLayout)rootView.findViewById(R.id.rll_root);
        if (rootLayout != null) {
            rootLayout.setOnResizeListener(this);
        }

        bubbleTypesContainer = (FrameLayout) rootView.findViewById(R.id.fl_bubble_types);

        // Audio recording panel
        audioPanel = (AudioRecorderPanel) rootView.findViewById(R.id.audio_rec_panel);
        if (audioPanel != null) {
            audioPanel.setOnEventListener(this);
            // The recorder panel is visible only in voice mode.
            audioPanel.setVisibility(isVoice? View.VISIBLE : View.GONE);
        }

        viewPager = (ViewPager)rootView.findViewById(R.id.pager);

        editText = (OutlinedEditText)rootView.findViewById(R.id.edt_tag_text);
        // Voice tags carry no text, so the field is hidden. It still exists, and later steps test
        // it against null, not against visibility.
        if (editText != null && isVoice) {
            editText.setVisibility(View.GONE);
        }

        styleSelectView = (TextStyleSelectView)rootView.findViewById(R.id.textPanel);
        // styleSelectView has no null check, so the layout must contain R.id.textPanel.
        styleSelectView.setListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (editText != null) {
            // The Handler is created on the UI thread here, so the delayed Runnable also runs
            // there. The field is focused first so that the keyboard has a target.
            editText.requestFocus();
            // Show the soft keyboard after a short delay
            Handler handle = new Handler();
            handle.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The editor may have been closed within the delay.
                    if (null == getActivity())
                        return;
                    InputMethodManager imm = (InputMethodManager)getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText, 0);
                }
            }, 500);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The left button starts out selected, and the mode call further down then sets both
        // buttons from the loaded side.
        leftButton = (ImageButton)view.findViewById(R.id.btn_left);
        if (null != leftButton) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }

        rightButton = (ImageButton)view.findViewById(R.id.btn_right);
        if (null != rightButton) {
            rightButton.setOnClickListener(this);
        }

        // The five items have indices 0 to 4 in order, so an item's index equals its page
        // position, which getItemPosition relies on. All items start on the same side until the
        // mode call below.
        List<TagItem> items = new ArrayList<>();
        items.add(new TagItem(0, false));
        items.add(new TagItem(1, false));
        items.add(new TagItem(2, false));
        items.add(new TagItem(3, false));
        items.add(new TagItem(4, false));
        adapter = new TagPagerAdapter(getFragmentManager());
        adapter.setItems(items);

        viewPager.setAdapter(adapter);
        // Reopens the pager on the shape loaded in onCreate.
        viewPager.setCurrentItem(bubbleIndex);

        // Applies the loaded side to the buttons and to every page before any save can read it.
        if (isLeft) {
            selectRightMode();
        } else {
            selectLeftMode();
        }

        // Restores either the recorder state or the saved text, then applies the stored style to
        // the views.
        if (isVoice) {
            initAudioStatus();
        } else {
            if (initialText != null)
                editText.setText(initialText);
        }

        applyStyle();
    }

    /**
     * Builds pages from the TagItem list and remembers the primary page, so that saveTag can read
     * the chosen shape.
     */
    public class TagPagerAdapter extends FragmentStatePagerAdapter {

        Fragment currentFragment;
        List<TagItem> items = null;

        public TagPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setItems(List<TagItem> items) {
            this.items = items;
        }

        public Fragment getCurrentFragment() {
            return currentFragment;
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int i) {
            TagItem item = items.get(i);
            // Each new page takes the item's current side and the fragment's current isVoice, so
            // pages recreated after a side change show the new side.
            return newInstance(item.index, item.isLeft, isVoice);
        }

        @Override
        public int getCount() {
            return null == items ? 0 : items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Without items, every existing page is dropped.
            if (items == null)
                return FragmentStatePagerAdapter.POSITION_NONE;

            TagBubbleFragment fg = (TagBubbleFragment) object;
            // Finds the item by the fragment's bubble index, which equals its position. A page
            // whose side differs from its item gets POSITION_NONE and is rebuilt, and the rest
            // stay as they are.
            TagItem item = items.get(fg.getBubbleIndex());
            return fg.isLeftBubble() != item.isLeft ? FragmentStatePagerAdapter.POSITION_NONE : FragmentStatePagerAdapter.POSITION_UNCHANGED;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // The pager calls this with the page currently shown, and getCurrentFragment returns
            // that page.
            currentFragment = (Fragment)object;
        }

        public List<TagItem> getItems() {
            return items;
        }

        /**
         * These bundle keys are the same ones that TagBubbleFragment.readArguments reads back.
         */
        public TagBubbleFragment newInstance(int index, boolean isLeft, boolean isVoice) {
            Log.d(TAG, "newInstance mIndex=" + index + " mIsLeft=" + isLeft);

            TagBubbleFragment fragment = new TagBubbleFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("BUBBLE_TYPE_IS_LEFT", isLeft);
            bundle.putInt("BUBBLE_TYPE_INDEX", index);
            bundle.putBoolean("FRAGMENT_TYPE", isVoice);
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    /**
     * Shows one bubble icon for one pager page. It is configured only through its arguments
     * bundle, so the adapter can recreate it.
     */
    public static class TagBubbleFragment extends Fragment {
        private int index;
        private boolean isLeft;
        private boolean isVoice;
        private ImageView imageView = null;

        private void readArguments() {
            Bundle bundle = getArguments();
            // With no bundle the fields keep their defaults: index 0, isLeft false, text mode.
            if (null == bundle)
                return;

            index = bundle.getInt("BUBBLE_TYPE_INDEX");
            isLeft = bundle.getBoolean("BUBBLE_TYPE_IS_LEFT");
            isVoice = bundle.getBoolean("FRAGMENT_TYPE");
        }

        private void applyBubbleIcon(int index, boolean isLeft) {
            int resId;
            // dir picks the table row and index picks the column, so index must be 0 to 4.
            int dir = isLeft ? 0 : 1;
            if (!isVoice) {
                resId = TEXT_TAG_ICONS[dir][index];
            } else {
                resId = VOICE_TAG_ICONS[dir][index];
            }
            imageView.setImageResource(resId);
        }

        public int getBubbleIndex() {
            return index;
        }

        public boolean isLeftBubble() {
            return isLeft;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            imageView = new ImageView(getActivity());
            return  imageView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The icon is set once here. Later side changes come from recreating the fragment, not
            // from updating this one.
            if (imageView != null) {
                readArguments();
                applyBubbleIcon(index, isLeft);
            }
        }
    }
}
