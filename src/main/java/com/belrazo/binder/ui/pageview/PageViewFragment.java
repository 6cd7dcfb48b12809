package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.belrazo.binder.annotation.view.AnnotationView2;
import com.belrazo.binder.base.BaseFragment;
import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.TextStyleData;
import com.belrazo.binder.ui.annotation.model.ToolType;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.control.PageControl;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedTextView;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.common.NavigationHelper;
import com.belrazo.binder.ui.common.PageEvents;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePager;
import com.belrazo.binder.ui.pager.PageAdapter;
import com.belrazo.binder.ui.pager.PageSortOptions;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubbleTagFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.pageview.sign.SignFieldButton;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.util.FileInfoUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.ViewUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.binder.ui.vo.FlowVO;
import com.belrazo.binder.ui.vo.FolderVO;
import com.belrazo.binder.ui.vo.PageVO;
import com.belrazo.binder.ui.vo.TodoVO;
import com.belrazo.binder.ui.vo.TransactionVO;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import app.annotation.shape.SignShape2;
import app.annotation.shape.SvgElement;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

public abstract class PageViewFragment extends BaseFragment implements ViewPager.OnPageChangeListener, BinderPager.PageContainerListener, View.OnClickListener, CorePager.CorePagerListener, PageControl, PageEvents.PageEventListener, View.OnDragListener {
    private static final String TAG = PageViewFragment.class.getSimpleName();

    /**
     * Static, so every instance of this class shares it; showFileNameToast uses it only to post
     * the file-name toast one second after a page change.
     */
    private static Handler handler = new Handler();
    protected BinderPager pager;
    protected PageAdapter pagerAdapter;
    /**
     * The entity the fragment was opened with, built in onCreate and passed to sortOptions as the
     * opened page; in this class page swipes update selectedFile, not this field.
     */
    protected EntityBase currentPage;
    private Folder3 folder;
    /**
     * Stays null when the fragment has no arguments; the comparators then sort in reverse order,
     * hasFlow answers false, and sortPages leaves the list unsorted.
     */
    private PageSortOptions sortOptions;
    protected Binder2 binder;

    /**
     * Created in onCreate whatever the arguments are, registered on the adapter in onCreateView
     * and unregistered in onDestroyView; each change of the adapter's data reaches onPagesChanged.
     */
    private DataSetObserver dataSetObserver;

    /**
     * One Toast is kept and reused, so a new file name replaces the text of the toast on screen
     * instead of stacking a second toast.
     */
    private Toast toast;
    /**
     * File of the page last selected; showFileNameToast compares the new page's file with it
     * before onPageSelected overwrites it.
     */
    private BoardFile selectedFile;
    /**
     * Only recorded here, by setKeepScreenOn, and read back through isKeepScreenOn.
     */
    private boolean keepScreenOn;

    private Button btnBringToFront;
    private Button btnEdit;
    private View bringToFrontSplit;
    private View editSplit;
    private PopupWindow audioIndicatorPopup;

    private PopupWindow textStylePopup;
    /**
     * Current left and top of the text style popup in window pixels, shared between
     * showTextStyleSelectView, which sets the first position, and the popup's drag listener, which
     * moves it.
     */
    private int textStyleX;
    private int textStyleY;

    private ImageView audioPlayIndicator;

    /**
     * The most recent tooltip from showBubbleText, held only so onDestroy can dismiss it if it is
     * still showing.
     */
    private com.coderhour.tooltip.a_2 textBubbleTooltip;

    /**
     * Inflated once on the first showSelectContextMenu and reused afterwards; the button fields
     * below point into it, so they are null until that first call.
     */
    private View contextMenuView;

    /**
     * Used by sortPages; it reads sortOptions without a null check, which sortPages guards by
     * checking sortOptions first.
     */
    public Comparator<EntityBase> pageComparator = new Comparator<EntityBase>() {
        @Override
        public int compare(EntityBase lhs, EntityBase rhs) {
            // Sort type 0 orders by display name, 2 by file title, and every other value,
            // including 1, by updated time; each of these falls back to updated time on ties.
            int sortType = sortOptions.getSortType();
            if (sortType == 0) {
                return compareByName(lhs, rhs);
            } else if (sortType == 2) {
                return compareByTitle(lhs, rhs);
            } else {
                return compareByUpdatedTime(lhs, rhs);
            }
        }
    };

    /**
     * Kept so that showSelectContextMenu can skip a menu that is already showing and so that
     * hideSelectContextMenu and onDestroy can dismiss it and drop it.
     */
    private com.coderhour.tooltip.a_2 selectContextMenu;

    /**
     * Shows the name of the file behind the page at position, one second later, only when that
     * file differs from selectedFile and at least one neighbouring page belongs to the same file.
     * Example: pages 3 to 5 are file A and page 6 is file B; moving from 5 to 6 shows no toast
     * unless page 7 is also B. Moving from 4 to 5 stays inside A, so any pending toast is
     * cancelled instead.
     */
    private void showFileNameToast(int position) {
        if (pagerAdapter == null) {
            return;
        }
        // The pages on either side decide whether the file spans several pages; a neighbour whose
        // entity is neither a Page2 nor a BoardFile counts as null.
        BoardFile previousFile = toFileEntity(pagerAdapter.getPage(position - 1));
        BoardFile nextFile = toFileEntity(pagerAdapter.getPage(position + 1));
        final BoardFile file = toFileEntity(pagerAdapter.getPage(position));
        if (file != null && !file.equals(selectedFile)) {
            // A file with no neighbouring page of its own has a single page, so no name is shown
            // for it.
            if ((previousFile == null || !previousFile.equals(file))
                    && (nextFile == null || !nextFile.equals(file))) {
                return;
            }

            final String name = file.getName();
            if (!TextUtils.isEmpty(name)) {
                // The name is captured now, so the delayed toast still shows this file even if the
                // user has paged on within the second.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The application context is used, so the toast does not hold a reference
                        // to the activity.
                        if (toast == null) {
                            toast = Toast.makeText(BinderSdkController.getAppContext(), name, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                        } else {
                            toast.setText(name);
                        }
                        toast.show();
                    }
                }, 1000);
            }
        } else {
            // The new page belongs to the file already selected, so a name toast from an earlier
            // change is cancelled rather than shown again.
            if (selectedFile != null && selectedFile.equals(file)) {
                if (toast != null) {
                    toast.cancel();
                }
            }
        }
    }

    /**
     * The same resource list both filters the picker in requestImageFromGallery and is the
     * allow-list that isSupportedImageType checks results against.
     */
    private String[] getSupportedImageMimeTypes() {
        return getResources().getStringArray(
                R.array.supported_image_mime_types_for_annotation);
    }

    private void showUnsupportedFileAlert() {
        MXAlertDialog.showOkDialog(
                getContext(),
                getString(R.string.file_not_support),
                null
        );
    }


    /**
     * Orders by the titles from getPageTitle, ignoring case, and falls back to
     * compareByUpdatedTime when either title is empty or the titles are equal.
     */
    private int compareByTitle(EntityBase lhs, EntityBase rhs) {
        String leftTitle = getPageTitle(lhs);
        String rightTitle = getPageTitle(rhs);

        if (!TextUtils.isEmpty(leftTitle) && !TextUtils.isEmpty(rightTitle)) {
            int result = leftTitle.compareToIgnoreCase(rightTitle);
            if (result != 0) {
                // Sort order 0 keeps the natural result, which is ascending: "alpha" before "Beta"
                // because compareToIgnoreCase is negative. Any other order, or no sortOptions,
                // negates it, which puts "Beta" first.
                if (sortOptions == null) {
                    return -result;
                } else if (sortOptions.getSortOrder() == 0) {
                    return result;
                } else {
                    return -result;
                }
            }
        }
        return compareByUpdatedTime(lhs, rhs);
    }

    /**
     * Orders by the updated time of the underlying BoardFile; a Page2 without a file, or an entity
     * of any other type, counts as time 0.
     */
    private int compareByUpdatedTime(EntityBase lhs, EntityBase rhs) {
        long leftUpdatedTime = 0;
        long rightUpdatedTime = 0;
        if (lhs instanceof Page2) {
            BoardFile file = ((Page2)lhs).getFile();
            if (file != null) {
                leftUpdatedTime = file.getUpdatedTime();
            }
        } else if (lhs instanceof BoardFile) {
            leftUpdatedTime = ((BoardFile)lhs).getUpdatedTime();
        }
        if (rhs instanceof Page2) {
            BoardFile file = ((Page2)rhs).getFile();
            if (file != null) {
                rightUpdatedTime = file.getUpdatedTime();
            }
        } else if (rhs instanceof BoardFile) {
            rightUpdatedTime = ((BoardFile)rhs).getUpdatedTime();
        }

        // With sort order 0 the older entity comes first: left 100 and right 200 give -1. Any
        // other order, or no sortOptions, returns 1 for the same pair, so newer entries come
        // first. Equal times give 0.
        int result = -1;
        if (leftUpdatedTime < rightUpdatedTime) {
            if (sortOptions == null) {
                result = 1;
            } else if (sortOptions.getSortOrder() == 0) {
                result = -1;
            } else {
                result = 1;
            }
        } else if (leftUpdatedTime > rightUpdatedTime) {
            if (sortOptions == null) {
                result = -1;
            } else if (sortOptions.getSortOrder() == 0) {
                result = 1;
            } else {
                result = -1;
            }
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Same shape as compareByTitle, but it compares FileInfoUtils display names, so it can order
     * entities differently from the title sort.
     */
    private int compareByName(EntityBase lhs, EntityBase rhs) {
        String leftName = FileInfoUtils.getDisplayName(lhs);
        String rightName = FileInfoUtils.getDisplayName(rhs);

        // An empty name on either side skips the name comparison entirely, and the pair is ordered
        // by time only.
        if (!TextUtils.isEmpty(leftName) && !TextUtils.isEmpty(rightName)) {
            int result = leftName.compareToIgnoreCase(rightName);

            if (result != 0) {
                if (sortOptions == null) {
                    return -result;
                } else if (sortOptions.getSortOrder() == 0) {
                    return result;
                } else {
                    return -result;
                }
            }
        }
        return compareByUpdatedTime(lhs, rhs);
    }


    /**
     * Labels the edit button from the shared AnnotationStyle brush. When the brush's sample count
     * is 100 it is cast to SignShape2 and the label toggles between Uncheck and Check; any other
     * brush, or none, shows Edit. btnEdit must already exist, which showSelectContextMenu ensures
     * before calling this.
     */
    private void updateEditButtonText() {
        if (AnnotationStyle.getInstance().getBrush() != null
                && AnnotationStyle.getInstance().getBrush().getSampleCount() == 100) {
            boolean isCheck = ((SignShape2)(AnnotationStyle.getInstance().getBrush())).isChecked();
            if (isCheck) {
                btnEdit.setText(R.string.Uncheck);
            } else {
                btnEdit.setText(R.string.Check);
            }
        } else {
            btnEdit.setText(R.string.Edit);
        }
    }

    /**
     * The Sign branch of showSelectContextMenu hides Done and renames Delete to Remove on the
     * shared menu view; every other branch calls this to put the buttons and their label back.
     */
    private void restoreDoneAndDelete() {
        contextMenuView.findViewById(R.id.btnDone).setVisibility(View.VISIBLE);
        contextMenuView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
        contextMenuView.findViewById(R.id.btnDeleteSplit).setVisibility(View.VISIBLE);
        ((Button) contextMenuView.findViewById(R.id.btnDelete)).setText(R.string.Delete);
    }

    /**
     * Request code 202 routes the signature result to addSignatureImage in onActivityResult;
     * getSignaturePath is called for its effect only, and its returned path is not used here.
     */
    @Override
    public void openSignaturePad() {
        getSignaturePath();
        ViewUtils.startFragmentForResult(getActivity(), this, 202,
                NavigationHelper.getActivityClass(8),
                SignatureFragment.class.getName(), null);
    }

    /**
     * Runs the same toast and selectedFile logic as a swipe, but does not move the pager itself.
     */
    @Override
    public void selectPage(int index) {
        onPageSelected(index);
    }

    /**
     * Dropping the reference means the next showTextStyleSelectView builds a new popup rather than
     * reusing this one.
     */
    @Override
    public void hideTextStyleSelectView() {
        Log.d(TAG, "hideTextStyleSelectView() called with: ");
        if (textStylePopup != null) {
            textStylePopup.dismiss();
            textStylePopup = null;
        }
    }

    /**
     * Passing false jumps to the page without the ViewPager's smooth scroll animation.
     */
    protected void setCurrentPage(int index) {
        if (pager != null) {
            pager.setCurrentItem(index, false);
        }
    }

    /**
     * Returns -1 when there is no pager, before onCreateView or if the layout had none.
     */
    protected int getCurrentPageIndex() {
        if (pager != null) {
            return pager.getCurrentItem();
        } else {
            return -1;
        }
    }

    public EntityBase getEntity() {
        return currentPage;
    }

    /**
     * The pager's primary item is cast to the annotation page fragment type; callers that chain
     * calls onto the result rely on the pager having a primary page.
     */
    public com.belrazo.binder.annotation.view.PageViewFragment getPrimaryFragment() {
        return (com.belrazo.binder.annotation.view.PageViewFragment) pagerAdapter.getPrimaryItem();
    }

    /**
     * The default sort type taken from the arguments is -1, so pages keep the adapter's order
     * unless a sort type was passed in.
     */
    @Override
    public void sortPages(List<EntityBase> pages) {
        if (sortOptions != null && sortOptions.getSortType() != -1) {
            Collections.sort(pages, pageComparator);
        }
    }

    /**
     * Whether the user may annotate depends only on the binder, which onCreate creates holding
     * just the object id from the arguments.
     */
    protected boolean canAnnotate() {
        return ConversationUtils.canAnnotate(binder);
    }

    protected boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    /**
     * True only when the arguments carried a FlowVO with a flow in it.
     */
    @Override
    public boolean hasFlow() {
        return sortOptions != null && sortOptions.getFlow() != null;
    }

    /**
     * Setting the field to null makes the next showSelectContextMenu build a new tooltip from its
     * new selection rectangle.
     */
    @Override
    public void hideSelectContextMenu() {
        if (selectContextMenu != null && selectContextMenu.isShowing()) {
            Log.d(TAG, "hideSelectContextMenu()");
            selectContextMenu.dismiss();
            selectContextMenu = null;
        }
    }

    /**
     * Dispatches the results of screens started from this fragment: 201 from
     * requestImageFromGallery, 202 from openSignaturePad, 203 from createAudioBubble and
     * editAudioBubble, and 204, which is handled the same way as 202. Cancelled results are
     * ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String imagePath = null;
        switch (requestCode) {
            case 201:
                if (resultCode == Activity.RESULT_OK) {
                    if (FlagManager.getInstance().isEnabled(R.bool.enable_check_unsupported_file)) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String mimeType = getContext().getContentResolver().getType(uri);
                            // isSupportedImageType has already shown the alert, so the break only
                            // skips saving and adding the image.
                            if (!isSupportedImageType(mimeType)) {
                                Log.e(TAG, "The image file is not supported.");
                                break;
                            }
                        }
                    }
                    // The picked content is saved by AppUiUtils and the saved path is given to the
                    // page on show; a null path leaves the page unchanged.
                    imagePath = AppUiUtils.saveImageFromIntent(getContext(), data);
                    if (imagePath != null) {
                        if (getPrimaryFragment() != null) {
                            getPrimaryFragment().addImageAnnotation(imagePath);
                        } else {
                            Log.i(TAG, "getPrimaryFragment() is null.");
                        }
                    } else {
                        Log.e(TAG, "The image path is null when add image annotation.");
                    }
                }
                break;
            // Both request codes expect the signature image path under KEY_SIGN_FILE_PATH and add
            // it to the page on show.
            case 204:
            case 202:
                if (resultCode == Activity.RESULT_OK) {
                    imagePath = data.getStringExtra("KEY_SIGN_FILE_PATH");
                    getPrimaryFragment().addSignatureImage(imagePath);
                }
                break;

            // The bubble editor and tagger screens return BubbleTagData, which goes to the page on
            // show whether it is a new bubble or an edited one.
            case 203:
                if (resultCode == Activity.RESULT_OK) {
                    BubbleTagData bubbleTagData = data.getParcelableExtra("BubbleTagData");
                    getPrimaryFragment().addBubbleTag(bubbleTagData);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Serves the four buttons of the selection context menu; each one acts on the current
     * selection in the page on show.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBringToFront) {
            getPrimaryFragment().bringToFront();
        } else if (v.getId() == R.id.btnEdit) {
            getPrimaryFragment().editSelected();
        } else if (v.getId() == R.id.btnDelete) {
            getPrimaryFragment().deleteSelected();
        } else if (v.getId() == R.id.btnDone) {
            getPrimaryFragment().finishSelection();
        }
    }

    /**
     * Builds the state that sorting and paging need. The entity comes from saved state first, so
     * after recreation the fragment reopens at the page onSaveInstanceState stored rather than at
     * the one it was first opened with. Without arguments nothing is built, sortOptions stays
     * null, and only the data observer is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");
        if (getArguments() != null) {
            sortOptions = new PageSortOptions();
            Page2 page = null;
            BoardFile file = null;
            ActionItem2 flow = null;
            Task2 transaction = null;
            Task todo = null;
            Object obj = null;
            // A PageVO or FileVO is turned into a fresh entity that holds only its item and object
            // ids; any other wrapped type leaves currentPage unset.
            if (savedInstanceState != null) {
                obj = Parcels.unwrap(savedInstanceState.getParcelable("entity"));
            }
            if (obj == null) {
                obj = Parcels.unwrap(getArguments().getParcelable("entity"));
            }
            if (obj instanceof PageVO) {
                page = new Page2();
                PageVO pageVO = (PageVO) obj;
                page.setEntityId(pageVO.getItemId());
                page.setObjectId(pageVO.getObjectId());
                currentPage = page;
                file = page.getFile();
            } else if (obj instanceof FileVO) {
                file = new BoardFile();
                FileVO fileVO = (FileVO) obj;
                file.setEntityId(fileVO.getItemId());
                file.setObjectId(fileVO.getObjectId());
                currentPage = file;
            }
            // An explicit FolderVO argument wins; otherwise the folder is taken from the file's
            // parent, and it stays null when neither is present.
            obj = Parcels.unwrap(getArguments().getParcelable("folder"));
            if (obj instanceof FolderVO) {
                FolderVO folderVO = (FolderVO) obj;
                folder = folderVO.getFolder();
            } else if (file != null) {
                folder = file.getParent();
            }
            TransactionVO transactionVO = (TransactionVO) Parcels.unwrap(getArguments().getParcelable("transaction"));
            if (transactionVO != null) {
                transaction = transactionVO.getTransaction();
            }
            Log.i(TAG, "onCreate: transaction={}", transaction);
            FlowVO flowVO = (FlowVO) Parcels.unwrap(getArguments().getParcelable("flow"));
            if (flowVO != null) {
                flow = flowVO.getFlow();
            }
            Log.i(TAG, "onCreate: flow={}", flow);
            TodoVO todoVO = (TodoVO) Parcels.unwrap(getArguments().getParcelable("todo"));
            if (todoVO != null) {
                todo = todoVO.getTodo();
            }
            Log.i(TAG, "onCreate: todo={}", todo);

            // The binder here carries only its object id from the "binderId" argument.
            binder = new Binder2();
            binder.setObjectId(getArguments().getString("binderId"));

            // The defaults matter: sort type -1 turns sorting off in sortPages, and sort order 0
            // gives ascending names and titles and older entries first.
            sortOptions.setSortType(getArguments().getInt("sortType", -1));
            sortOptions.setSortOrder(getArguments().getInt("sortOrdering", 0));
            sortOptions.setOpenedPage(currentPage);
            sortOptions.setFolder(folder);
            sortOptions.setBinder(binder);
            sortOptions.setFlow(flow);
            sortOptions.setTodo(todo);
            sortOptions.setTransaction(transaction);
        }

        // The observer only calls the onPagesChanged hook, which is empty here.
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                onPagesChanged();
            }
        };
    }

    /**
     * The layout is expected to contain a BinderPager with the id pager, which onCreateView looks
     * up.
     */
    protected abstract int getLayoutResId();

    /**
     * Wires the pager to this fragment as drag, core pager, page container and page change
     * listener, then attaches a fresh PageAdapter that uses the child fragment manager. The
     * observer is registered before setAdapter, so it also hears the data the adapter publishes
     * when it is first attached.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView()");
        mRootView = inflater.inflate(getLayoutResId(), container, false);
        pager = (BinderPager) mRootView.findViewById(R.id.pager);
        pager.setOnDragListener(this);
        pager.setOnCorePagerListener(this);
        pager.setOnPageContainerListener(this);
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            pager.setOffscreenPageLimit(0);
            // The pager reaches the sort options through its tag instead of through a setter.
            pager.setTag(sortOptions);
        } else {
            throw new IllegalStateException("No pager component found!");
        }

        // Using the child fragment manager ties the page fragments' lifecycle to this fragment.
        pagerAdapter = new PageAdapter(super.getChildFragmentManager());
        pagerAdapter.setListener(this);

        // Page fragments that already exist in the child fragment manager, such as those restored
        // after recreation, get this fragment as their PageControl again, since they were not
        // handed out by the new adapter.
        if (getChildFragmentManager().getFragments() != null) {
            for (Fragment fragment : getChildFragmentManager().getFragments()) {
                if (fragment instanceof com.belrazo.binder.annotation.view.PageViewFragment) {
                    ((com.belrazo.binder.annotation.view.PageViewFragment) fragment).setPageControl(this);
                }
            }
        }

        pagerAdapter.registerDataSetObserver(dataSetObserver);
        pager.setAdapter(pagerAdapter);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Popups are attached to the activity window rather than to this fragment's view, so each one
     * that is still showing is dismissed here and its reference dropped.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        if (pager != null) {
            pager.removeAllViews();
            pager.removeOnPageChangeListener(this);
        }
        if (selectContextMenu != null && selectContextMenu.isShowing()) {
            selectContextMenu.dismiss();
            selectContextMenu = null;
        }

        if (textStylePopup != null && textStylePopup.isShowing()) {
            textStylePopup.dismiss();
            textStylePopup = null;
        }

        if (textBubbleTooltip != null && textBubbleTooltip.isShowing()) {
            textBubbleTooltip.dismiss();
            textBubbleTooltip = null;
        }

        if (audioIndicatorPopup != null && audioIndicatorPopup.isShowing()) {
            audioIndicatorPopup.dismiss();
            audioIndicatorPopup = null;
        }
    }

    /**
     * Unregistered before super.onDestroyView, so a data change during teardown no longer reaches
     * onPagesChanged.
     */
    @Override
    public void onDestroyView() {
        if (pagerAdapter != null) {
            pagerAdapter.unregisterDataSetObserver(dataSetObserver);
        }

        super.onDestroyView();
    }

    /**
     * Handles sign fields dragged onto the pager. Returning true for ACTION_DRAG_STARTED keeps the
     * pager receiving the later events of the drag. Only a drop adds a field, and only a drop
     * whose first clip item text is a known type; any other text still returns true.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        switch (event.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED:
            case DragEvent.ACTION_DRAG_LOCATION:
                // do nothing
                break;
            case DragEvent.ACTION_DRAG_ENTERED:
                Log.i(TAG, "----ACTION_DRAG_ENTERED---");
                return true;
            case DragEvent.ACTION_DRAG_EXITED:
                Log.i(TAG, "----ACTION_DRAG_EXITED----");
                return true;
            // Every drag ends with type 0 passed to onDragShapeChanged, whether or not anything
            // was dropped.
            case DragEvent.ACTION_DRAG_ENDED:
                Log.i(TAG, "----ACTION_DRAG_ENDED----");
                onDragShapeChanged(0);
                return true;
            case DragEvent.ACTION_DROP:
                Log.i(TAG, "----ACTION_DROP----");
                ClipData clipData = event.getClipData();
                // The drag's local state is expected to be the SignFieldButton being dragged, and
                // its size becomes the new field's size.
                SignFieldButton view = (SignFieldButton) event.getLocalState();
                if (clipData != null) {
                    String type = clipData.getItemAt(0).getText().toString();
                    if (TextUtils.equals(type, "signature")) {
                        // The field is centred on the drop point: a drop at x 300 with a
                        // 120-pixel-wide button gives a left edge of 240, and the top is worked
                        // out the same way from the height. The same type code goes to
                        // addSignField and to onDragShapeChanged.
                        getPrimaryFragment().addSignField(60, (int) event.getX() - view.getWidth() / 2, (int) event.getY() - view.getHeight() / 2, view.getWidth(), view.getHeight());
                        onDragShapeChanged(60);
                    } else if (TextUtils.equals(type, "ab")) {
                        getPrimaryFragment().addSignField(70, (int) event.getX() - view.getWidth() / 2, (int) event.getY() - view.getHeight() / 2, view.getWidth(), view.getHeight());
                        onDragShapeChanged(70);
                    } else if (TextUtils.equals(type, "date")) {
                        getPrimaryFragment().addSignField(80, (int) event.getX() - view.getWidth() / 2, (int) event.getY() - view.getHeight() / 2, view.getWidth(), view.getHeight());
                        onDragShapeChanged(80);
                    } else if (TextUtils.equals(type, "checkbox")) {
                        getPrimaryFragment().addSignField(100, (int) event.getX() - view.getWidth() / 2, (int) event.getY() - view.getHeight() / 2, view.getWidth(), view.getHeight());
                        onDragShapeChanged(100);
                    } else if (TextUtils.equals(type, "text")) {
                        getPrimaryFragment().addSignField(90, (int) event.getX() - view.getWidth() / 2, (int) event.getY() - view.getHeight() / 2, view.getWidth(), view.getHeight());
                        onDragShapeChanged(90);
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The toast runs before selectedFile is updated, because showFileNameToast compares the new
     * page's file with the previous selection.
     */
    @Override
    public void onPageSelected(int position) {
        Log.d(TAG, "onPageSelected(), position={}", position);

        showFileNameToast(position);

        if (pagerAdapter != null) {
            selectedFile = toFileEntity(pagerAdapter.getPage(position));
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Stores the entity the pager currently shows, wrapped as a PageVO or FileVO under "entity",
     * which onCreate reads before falling back to the arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pager != null) {
            int index = pager.getCurrentItem();
            if (pagerAdapter != null) {
                EntityBase page = pagerAdapter.getPage(index);
                if (page instanceof Page2) {
                    PageVO pageVO = new PageVO();
                    pageVO.setPage((Page2) page);
                    outState.putParcelable("entity", Parcels.wrap(pageVO));
                } else if (page instanceof BoardFile) {
                    FileVO fileVO = new FileVO();
                    fileVO.setFile((BoardFile) page);
                    outState.putParcelable("entity", Parcels.wrap(fileVO));
                }
            }
        }
    }

    /**
     * Asks for permission with request code 20150 before opening the picker; the chosen content
     * comes back to onActivityResult with request code 201. Without an activity nothing happens.
     */
    @Override
    public void requestImageFromGallery() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        mPermissionHelper.requestPermission(activity, 20150, new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                // With the flag off any image type may be picked; with it on the picker offers all
                // types with the supported list as a suggestion, and onActivityResult checks the
                // actual type again.
                if(!FlagManager.getInstance().isEnabled(R.bool.enable_check_unsupported_file)) {
                    intent.setType("image/*");
                } else {
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, getSupportedImageMimeTypes());
                }
                startActivityForResult(intent, 201);
            }
        });

    }

    /**
     * Only calls getInitialsPath, which returns null here; unlike openSignaturePad it starts no
     * screen.
     */
    @Override
    public void openInitialsPad() {
        getInitialsPath();
    }

    /**
     * Returns null in this class; getInitialsPath below does the same.
     */
    @Override
    public String getSignaturePath() {
        return null;
    }

    @Override
    public String getInitialsPath() {
        return null;
    }

    @Override
    public void onZoomChanged(Integer pageIndex, float scale) {

    }

    @Override
    public void onSelectionCleared() {

    }

    @Override
    public void onOpenFile(String fileId, String fileName) {

    }

    @Override
    public void onLongPress(MotionEvent event) {

    }

    @Override
    public void onLinkClicked(String linkUrl) {

    }

    @Override
    public void onSingleTapConfirmed(MotionEvent event) {

    }

    /**
     * Does nothing before onCreateView has found the pager.
     */
    @Override
    public void refreshPager() {
        if (pager != null) {
            pager.refresh();
        }
    }

    /**
     * The annotation view of the page on show, or null before the pager has a primary page.
     */
    protected AnnotationView getPrimaryAnnotationView() {
        // Both the adapter and its primary page are checked first, so callers can use this before
        // the pager has content.
        if (pagerAdapter == null || getPrimaryFragment() == null) {
            return null;
        }
        AnnotationView2 container = getPrimaryFragment().getPageContainer();
        return container != null ? container.findAnnotationView() : null;
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void hideLoading() {
        hideProgress();
    }

    /**
     * A position comment placed at (x, y) of the page: the page view has already opened its
     * composer there.
     */
    @Override
    public void moveViewport(float x, float y) {
    }

    /**
     * Applies only to the page container of the page on show; a page that is not the primary one
     * keeps its own setting.
     */
    @Override
    public void setZoomEnabled(boolean enabled) {
        if (pagerAdapter != null && getPrimaryFragment() != null && getPrimaryFragment().getPageContainer() != null) {
            getPrimaryFragment().getPageContainer().setScaleEnabled(enabled);
        }
    }

    /**
     * A tapped position marker opens its comment at the marker's place on the page.
     */
    @Override
    public void addMarker(CommentPosition position) {
        AnnotationView view = getPrimaryAnnotationView();
        if (view != null && position != null) {
            view.positionCommentAt(position.getX(), position.getY());
        }
    }

    /**
     * Reports editing whenever the binder allows annotation, not whether an edit is actually in
     * progress.
     */
    @Override
    public boolean isEditing() {
        return canAnnotate();
    }

    @Override
    public void removeAnnotation(String elementId) {
        AnnotationView view = getPrimaryAnnotationView();
        if (view != null) {
            view.deleteSvg(elementId);
        }
    }

    /**
     * The answer depends only on whether the binder allows annotation; elementId plays no part in
     * it.
     */
    @Override
    public boolean hasAnnotation(String elementId) {
        return canAnnotate();
    }

    /**
     * Removes every element from the annotation view of the page on show; the other pages are not
     * touched.
     */
    @Override
    public void clearAll() {
        AnnotationView view = getPrimaryAnnotationView();
        if (view != null) {
            view.deleteAllElements();
        }
    }

    /**
     * Unlike saveAnnotations, this also closes the selection context menu after saving.
     */
    @Override
    public void commitEdits() {
        AnnotationView view = getPrimaryAnnotationView();
        if (view != null) {
            view.saveAnnotation(null);
        }
        hideSelectContextMenu();
    }

    /**
     * Only the width is stored, in the process-wide AnnotationStyle instance, and the color
     * argument is not applied here.
     */
    @Override
    public void setPenColorAndWidth(Integer color, float width) {
        AnnotationStyle.getInstance().setLineWidth(width);
    }

    /**
     * A file the web page offers for download goes to the system's download manager.
     */
    @Override
    public void addFileAnnotation(String url, String fileName, String mimeType, long fileSize,
            String contentDisposition, String userAgent) {
        Activity activity = getActivity();
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The request carries the given title, MIME type and User-Agent header, and the download
        // manager service is looked up through the activity.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(fileName);
        request.setMimeType(mimeType);
        request.addRequestHeader("User-Agent", userAgent);
        // The system shows a notification while the download runs and keeps it after the download
        // completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE);
        if (manager != null) {
            manager.enqueue(request);
        }
    }

    /**
     * A tap on an element of the page selects it.
     */
    @Override
    public void addMediaRange(String elementId, long x, long y) {
        AnnotationView view = getPrimaryAnnotationView();
        if (view != null) {
            view.selectElementById(elementId);
        }
    }

    /**
     * The element's id, SVG tag type and SVG tag are passed to the annotation view; a null element
     * is ignored.
     */
    @Override
    public void addNote(PageElement element) {
        AnnotationView view = getPrimaryAnnotationView();
        if (view != null && element != null) {
            view.addSvgElement(element.getId(), element.getSvgTagType(), element.getSvgTag());
        }
    }

    /**
     * Saves the page on show only and leaves any open context menu in place.
     */
    @Override
    public void saveAnnotations() {
        AnnotationView view = getPrimaryAnnotationView();
        if (view != null) {
            view.saveAnnotation(null);
        }
    }

    /**
     * Opens the selection context menu over the element's bounds as a single selection, so the
     * bring-to-front button can show unless the element's type selects the Signature, Text,
     * AudioBubble or Sign branch.
     */
    @Override
    public void showStampOverlay(SvgElement element) {
        if (element != null) {
            showSelectContextMenu(element.getBounds(), element.getAnnotationType(), false);
        }
    }

    /**
     * A password-protected file asks for its password in the page that shows it.
     */
    @Override
    public void selectAnnotation(BoardFile file) {
        if (pagerAdapter != null && getPrimaryFragment() != null && getPrimaryFragment().getPageContainer() != null) {
            getPrimaryFragment().getPageContainer().setValidatingPassword(file);
        }
    }

    /**
     * The branding color comes straight from BrandingManager and is not cached here.
     */
    @Override
    public int getBrandingColor() {
        return BrandingManager.getInstance().getBrandingColor();
    }

    @Override
    public void showControls() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public void hideControls() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /**
     * Only an AppCompatActivity host supplies a support action bar; for any other host, or when
     * detached, showControls and hideControls do nothing.
     */
    private ActionBar getSupportActionBar() {
        Activity activity = getActivity();
        return activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
    }

    /**
     * Has no effect before the first showSelectContextMenu has inflated the menu view.
     */
    @Override
    public void setDeleteEnabled(boolean enabled) {
        if (contextMenuView != null) {
            contextMenuView.findViewById(R.id.btnDelete).setEnabled(enabled);
        }
    }

    @Override
    public void setUndoEnabled(boolean enabled) {

    }

    @Override
    public void setRedoEnabled(boolean enabled) {

    }

    @Override
    public void setShapeDrawTool(ToolType tool) {
    }

    @Override
    public void onProgressUpdate(String bindItemId, long completed, long total) {

    }

    @Override
    public void onFileError(String fileId) {

    }

    /**
     * Reads the adapter at the pager's current index; unlike getEntity, it follows swipes.
     */
    public EntityBase getCurrentPage() {
        int position = getCurrentPageIndex();
        if (pagerAdapter != null) {
            return pagerAdapter.getPage(position);
        }

        return null;
    }

    /**
     * Empty hook reached through dataSetObserver each time the adapter's data changes.
     */
    protected void onPagesChanged() {
    }

    /**
     * Removes the target page from the adapter and always returns -1.
     */
    protected int showPageInViewer(EntityBase targetPage) {
        if (pagerAdapter != null) {
            pagerAdapter.removeItem(targetPage);
        }

        return -1;
    }

    /**
     * Titles come from the BoardFile behind the entity; a Page2 without a file, or an entity of
     * any other type, gets "UNKNOWN".
     */
    public String getPageTitle(EntityBase page) {
        String title = "UNKNOWN";
        BoardFile file = null;
        if (page instanceof Page2) {
            Page2 filePage = (Page2) page;
            file = filePage.getFile();
            if (file != null) {
                title = FileInfoUtils.getFileNameOrFallback(file);
            }
        } else if (page instanceof BoardFile) {
            file = (BoardFile) page;
            title = FileInfoUtils.getFileNameOrFallback(file);
        }

        return title;
    }

    /**
     * The dialog's OK callback does nothing further.
     */
    @Override
    public void showNoInternetAlert() {
        MXAlertDialog.showTitledMessageDialog(
                getActivity(),
                getString(R.string.No_Internet_Connection),
                getString(R.string.Please_try_again_once_you_have_a_network_connection),
                R.string.OK,
                new MXAlertDialog.ActionCallback() {
                    @Override
                    public void onAction() {
                    }
                }
        );
    }

    @Override
    public void onPageContentChanged() {

    }

    /**
     * Returns true only when the type starts with image/ and equals, exactly and with case, one of
     * the resource entries; image/png must appear verbatim in the list, for example. Every false
     * result shows the unsupported-file alert first, so callers need not show it.
     */
    private boolean isSupportedImageType(String pictureMimeType) {
        if (pictureMimeType == null || !pictureMimeType.startsWith("image/")) {
            showUnsupportedFileAlert();
            return false;
        }

        boolean supported = false;
        String[] mimeTypes = getSupportedImageMimeTypes();
        for (String mimeType : mimeTypes) {
            if (TextUtils.equals(mimeType, pictureMimeType)) {
                supported = true;
                break;
            }
        }

        if (!supported) {
            showUnsupportedFileAlert();
        }

        return supported;
    }

    /**
     * Turning the flag on locks the activity's orientation and turning it off unlocks it; nothing
     * here changes the window's keep-screen-on setting.
     */
    protected void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
        if (keepScreenOn) {
            AppUiUtils.lockOrientation(true, getActivity());
        } else {
            AppUiUtils.lockOrientation(false, getActivity());
        }
    }



    /**
     * Maps a page or file to the BoardFile behind it; the toast logic relies on two pages of one
     * file returning equal files.
     */
    protected BoardFile toFileEntity(EntityBase page) {
        if (page instanceof Page2) {
            return ((Page2) page).getFile();
        } else if (page instanceof BoardFile) {
            return ((BoardFile) page);
        } else {
            return null;
        }
    }

    /**
     * 显示删除，编辑 等context menu
     */
    @Override
    public void showSelectContextMenu(RectF rectF, ToolType shapeDrawStyle, boolean isMultipleSelect) {
        // In Sign mode 2 no menu is shown at all, and it returns before the view is even inflated.
        if (shapeDrawStyle == ToolType.Sign && AnnotationStyle.getInstance().getMode() == 2) {
            return;
        }
        View contentView = null;
        // The menu view is inflated only once and reused; other tools restore the Done and
        // Delete buttons that the Sign branch changes.
        if (contextMenuView == null) {
            contextMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_annotation_select_context_control, null);
            contextMenuView.findViewById(R.id.btnDelete).setOnClickListener(this);
            contextMenuView.findViewById(R.id.btnDone).setOnClickListener(this);
            bringToFrontSplit = contextMenuView.findViewById(R.id.btnBringToFrontSplit);
            editSplit = contextMenuView.findViewById(R.id.btnEditSplit);
            btnBringToFront = (Button) contextMenuView.findViewById(R.id.btnBringToFront);
            btnEdit = (Button) contextMenuView.findViewById(R.id.btnEdit);

            btnBringToFront.setOnClickListener(this);
            btnEdit.setOnClickListener(this);
        }
        contentView = contextMenuView;

        // A menu that is already showing is left as it is, so its button layout is not updated for
        // this selection.
        if (selectContextMenu != null && selectContextMenu.isShowing()) {
            return;
        }

        Log.d(TAG, "showSelectContextMenu called with: rectF = {}, shapeDrawStyle = {}, isMultipleSelect = {}", rectF, shapeDrawStyle, isMultipleSelect);

        // Signature, Text and AudioBubble selections get every button: bring to front, edit, done
        // and delete.
        if (shapeDrawStyle == ToolType.Signature || shapeDrawStyle == ToolType.Text || shapeDrawStyle == ToolType.AudioBubble) {
            btnBringToFront.setVisibility(View.VISIBLE);
            bringToFrontSplit.setVisibility(View.VISIBLE);
            btnEdit.setVisibility(View.VISIBLE);
            editSplit.setVisibility(View.VISIBLE);
            restoreDoneAndDelete();
        } else if (shapeDrawStyle == ToolType.Sign) {//签字模式
            btnBringToFront.setVisibility(View.GONE);
            bringToFrontSplit.setVisibility(View.GONE);
            contextMenuView.findViewById(R.id.btnDone).setVisibility(View.GONE);
            if (AnnotationStyle.getInstance().getMode() == 1) {
                contextMenuView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                ((Button)contextMenuView.findViewById(R.id.btnDelete)).setText(R.string.Remove);
                contextMenuView.findViewById(R.id.btnDeleteSplit).setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
                editSplit.setVisibility(View.GONE);
            } else if (AnnotationStyle.getInstance().getMode() == 4) {
                contextMenuView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                ((Button)contextMenuView.findViewById(R.id.btnDelete)).setText(R.string.Remove);
                contextMenuView.findViewById(R.id.btnDeleteSplit).setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
                editSplit.setVisibility(View.GONE);

                updateEditButtonText();
            } else if (AnnotationStyle.getInstance().getMode() == 2) {
                contextMenuView.findViewById(R.id.btnDelete).setVisibility(View.GONE);
                contextMenuView.findViewById(R.id.btnDeleteSplit).setVisibility(View.GONE);
                editSplit.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);

                updateEditButtonText();
            }
        } else {
            // Any other tool hides Edit, and a multiple selection also hides bring to front,
            // because that button acts on a single element.
            btnBringToFront.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            bringToFrontSplit.setVisibility(isMultipleSelect ? View.GONE : View.VISIBLE);
            btnEdit.setVisibility(View.GONE);
            editSplit.setVisibility(View.GONE);
            restoreDoneAndDelete();
        }
        // The rectangle moved by offsetRectToWindow is applied only when the tooltip object is
        // first built; later calls reuse it with those settings until hideSelectContextMenu or
        // onDestroy set it back to null.
        if (selectContextMenu == null) {
            selectContextMenu = new com.coderhour.tooltip.a_2(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            selectContextMenu.c(4);
            selectContextMenu.a(offsetRectToWindow(rectF));
            selectContextMenu.a(Color.BLACK);
        }
        // The tooltip is shown against the activity's decor view, so the selection's coordinates
        // must already be in window space.
        selectContextMenu.b(getActivity().getWindow().getDecorView());
    }

    /**
     * 创建音频气泡
     */
    @Override
    public void createAudioBubble(BubbleTagData bubbleTagData) {
        // The bubble data travels as a Parcelable argument, and the screen's result returns under
        // request code 203 to addBubbleTag in onActivityResult.
        Log.d(TAG, "createAudioBubble() called with: bubbleTagData = [" + bubbleTagData + "]");
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", bubbleTagData);
        ViewUtils.startFragmentForResultWithTag(getActivity(), this, 203,
                NavigationHelper.getActivityClass(8),
                BubbleTagFragment.class.getName(), args, BubbleTagFragment.class.getName());
    }

    /**
     * 显示bubble文字
     */
    @Override
    public void showBubbleText(String text, float x, float y, Integer fontColor, float fontSize, Integer strokeColor, float strokeWidth, Typeface typeface) {
        Log.d(TAG, "showBubbleText() called with: text = [" + text + "], x = [" + x + "], y = [" + y + "], fontColor = [" + fontColor
                + "], fontSize = [" + fontSize + "], strokeColor = [" + strokeColor + "], strokeWidth = [" + strokeWidth + "], typeface = [" + typeface + "]");

        // Shows the text with its outline style in a tooltip anchored at the zero-size rectangle
        // (x, y).
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        OutlinedTextView textView = new OutlinedTextView(getActivity(), fontColor, fontSize, strokeColor, strokeWidth, typeface);
        textView.setText(text);
        linearLayout.addView(textView, layoutParams);
        // A new tooltip is built on each call and the field is pointed at it, so only the latest
        // one is dismissed in onDestroy.
        com.coderhour.tooltip.a_2 textBubbleTooltip = new com.coderhour.tooltip.a_2(linearLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textBubbleTooltip.c(4);
        textBubbleTooltip.a(new RectF(x, y, x, y));
        textBubbleTooltip.b(R.color.white);
        textBubbleTooltip.a(true);
        this.textBubbleTooltip = textBubbleTooltip;
        this.textBubbleTooltip.b(getActivity().getWindow().getDecorView());
        // The pager's primary fragment flag stays set while the bubble is visible and is cleared
        // by the dismiss listener below.
        pager.setPrimaryFragmentFlag(true);
        textBubbleTooltip.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                pager.setPrimaryFragmentFlag(false);
            }
        });
    }

    /**
     * 显示浮动文字样式设置
     */
    @Override
    public void showTextStyleSelectView(final TextStyleData textTagData, float downX, float downY) {
        Log.d(TAG, "showTextStyleSelectView() called with: textTagData = [" + textTagData + "], x = [" + downX + "], y = [" + downY + "]");
        // Each call builds a new TextStyleSelectView and popup and stores them in textStylePopup,
        // so hideTextStyleSelectView closes the latest one.
        final TextStyleSelectView textStyleSelectView = new TextStyleSelectView(getActivity());

        textStyleSelectView.initViews();

        // Drag the popup around
        textStyleSelectView.setOnTouchListener(new View.OnTouchListener() {
            private float dragOffsetX;
            private float dragOffsetY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The offset keeps the finger's place on the popup while it is dragged:
                        // popup x 100 and touch x 150 give an offset of -50, and moving to 200
                        // puts the popup at 150. Every event is consumed.
                        dragOffsetX = textStyleX - event.getRawX();
                        dragOffsetY = textStyleY - event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        textStyleX = (int) (event.getRawX() + dragOffsetX);
                        textStyleY = (int) (event.getRawY() + dragOffsetY);
                        textStylePopup.update(textStyleX, textStyleY, ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return true;
            }
        });

        // Each listener callback below changes this same textTagData object in place and pushes
        // the whole object to the page on show.
        textStyleSelectView.setTextTagData(textTagData);
        textStyleSelectView.measure(0, 0);
        textStyleSelectView.setListener(new TextStyleSelectView.TextStyleListener() {
            @Override
            public void onItalicChanged(boolean isItalic) {
                textTagData.isFontItalic = isItalic;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onUndo() {
                getPrimaryFragment().undo();
            }

            @Override
            public void onFontColorChanged(int color) {
                textTagData.fontColor = color;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onFontNameChanged(String fontName) {
                textTagData.fontName = fontName;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onOutlineColorChanged(int color) {
                textTagData.outlineColor = color;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onAlignChanged(String align) {
                textTagData.align = align;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onStrokeWidthIncreased() {
                // Despite their names, the two stroke width callbacks change the font size by one
                // step each.
                textTagData.fontSize += 1;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onBoldChanged(boolean isBold) {
                textTagData.isFontBold = isBold;
                getPrimaryFragment().setTextTagData(textTagData);
            }

            @Override
            public void onStrokeWidthDecreased() {
                textTagData.fontSize -= 1;
                getPrimaryFragment().setTextTagData(textTagData);
            }
        });
        // measure(0, 0) measures with no size limits, so the popup starts centred on downX and
        // just above downY: downX 500 with a 400-pixel-wide view gives x 300.
        textStyleX = (int) downX - textStyleSelectView.getMeasuredWidth() / 2;
        textStyleY = (int) downY - textStyleSelectView.getMeasuredHeight();
        // The popup spans the full window width and is placed by absolute window coordinates from
        // the top left.
        textStylePopup = new PopupWindow(textStyleSelectView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textStylePopup.setOutsideTouchable(false);
        textStylePopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, textStyleX, textStyleY);
    }

    /**
     * 显示录音bubble播放动画
     */
    @Override
    public void showBubblePlayIndicator(boolean isShow, RectF rectF) {
        Log.d(TAG, "showBubblePlayIndicator() called with: isShow = [" + isShow + "], rectF = [" + rectF + "]");
        // getResources and getContext need the fragment to be attached, so calls made after
        // detaching are ignored.
        if (!isAdded()) {
            return;
        }

        int indicatorSize = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        int halfIndicatorSize = indicatorSize / 2;
        // The indicator view and its popup are built once and reused for every bubble that plays.
        if (audioIndicatorPopup == null) {
            audioPlayIndicator = new ImageView(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            audioPlayIndicator.setLayoutParams(layoutParams);
            audioPlayIndicator.getLayoutParams().height = indicatorSize;
            audioPlayIndicator.getLayoutParams().width = indicatorSize;
            audioPlayIndicator.setImageResource(R.drawable.audio_play_indicator);
            audioPlayIndicator.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            audioIndicatorPopup = new PopupWindow(audioPlayIndicator, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // This cast holds only while audio_play_indicator is an animation drawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) audioPlayIndicator.getDrawable();
        if (isShow) {
            // 显示中央
            RectF showRectf = offsetRectToWindow(rectF);
            // The indicator is centred on the rectangle after moving it into window space: centre
            // (200, 400), page y 80 and size 48 give a top-left corner of (176, 456).
            audioIndicatorPopup.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.LEFT | Gravity.TOP, (int) showRectf.centerX() - halfIndicatorSize, (int) showRectf.centerY() - halfIndicatorSize);

            animationDrawable.start();
        } else {
            animationDrawable.stop();
            audioIndicatorPopup.dismiss();
        }
    }

    /**
     * 编辑bubble
     */
    @Override
    public void editAudioBubble(BubbleTagData bubbleTagData) {
        Log.d(TAG, "editAudioBubble() called with: bubbleTagData = [" + bubbleTagData + "]");
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", bubbleTagData);
        // isBubble chooses the bubble editor or the tag editor; both return under request code
        // 203, the same code createAudioBubble uses.
        Class<?> fragmentClass = bubbleTagData.isBubble ? BubbleEditFragment.class : TagEditFragment.class;
        ViewUtils.startFragmentForResultWithTag(getActivity(), this, 203,
                NavigationHelper.getActivityClass(8),
                fragmentClass.getName(), args, fragmentClass.getName());
    }


    // Shifts the rect vertically by the primary page's position on screen
    public RectF offsetRectToWindow(RectF originalRect) {
        // Works on a copy, so the caller's rectangle is unchanged, and x is left alone: top 100
        // and bottom 150 on a page at screen y 200 become 300 and 350.
        RectF rectF = new RectF(originalRect);
        int[] location = new int[2];
        getPrimaryFragment().getScreenLocation(location);
        rectF.top += location[1];
        rectF.bottom += location[1];
        return rectF;
    }

    @Override
    public String formatDate(Date date) {
        // English gives month/day/year and Chinese gives year/month/day; every other language uses
        // the date format the system derives from the context.
        if (Locale.getDefault().getLanguage().equals(new Locale("en").getLanguage())) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            return simpleDateFormat.format(date);
        } else if (Locale.getDefault().getLanguage().equals(new Locale("zh").getLanguage())) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            return simpleDateFormat.format(date);
        } else {
            java.text.DateFormat localDateFormat = DateFormat.getDateFormat(getContext());
            return localDateFormat.format(date);
        }
    }

    /**
     * Empty hook called with the type code after a field is dropped, and with 0 whenever a drag
     * ends.
     */
    public void onDragShapeChanged(int shapeType){

    }
}
