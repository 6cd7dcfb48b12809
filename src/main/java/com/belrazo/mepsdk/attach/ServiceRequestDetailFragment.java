package com.belrazo.mepsdk.attach;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belrazo.binder.base.PresenterFragment;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.binder.ui.vo.BinderVO;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.widget.FixedLinearLayoutManager;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * One service request: its title, the attachment and comment feeds, and the number of files.
 * The request comes as "UserBinderVO"; ReviewFeedPresenter feeds the list.
 */
public class ServiceRequestDetailFragment extends PresenterFragment<SrAttachmentPresenter> implements SrAttachmentView {
    public static final String TAG = ServiceRequestDetailFragment.class.getSimpleName();

    private FeedAdapter adapter;
    private TextView titleView;
    private TextView filesView;
    private UserBinder binder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            BinderVO binderVO = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
            if (binderVO != null) {
                binder = binderVO.toBinder();
            }
        }
        presenter = new ReviewFeedPresenter();
        if (binder != null) {
            presenter.bindModel(binder);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_sr_detail, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.sr_detail_title);
        filesView = (TextView) view.findViewById(R.id.sr_detail_files);
        if (binder != null) {
            titleView.setText(ConversationUtils.getConversationName(binder));
        }
        RecyclerView feedList = (RecyclerView) view.findViewById(R.id.sr_detail_feeds);
        feedList.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        adapter = new FeedAdapter();
        adapter.replaceFeeds(new ArrayList<Feed>());
        feedList.setAdapter(adapter);
        if (binder != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    // initial feed list
    @Override
    public void showCompletedList(List<Feed> feeds) {
        adapter.replaceFeeds(new ArrayList<>(feeds));
        adapter.notifyDataSetChanged();
    }

    // feeds added
    @Override
    public void showResults(List<Feed> feeds) {
        adapter.addFeeds(feeds);
        adapter.notifyDataSetChanged();
    }

    // feeds updated
    @Override
    public void showPendingList(List<Feed> feeds) {
        adapter.notifyDataSetChanged();
    }

    // feeds removed
    @Override
    public void showEntities(List<Feed> feeds) {
        adapter.removeFeeds(feeds);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showFiles(List<BoardFile> files) {
        int count = files == null ? 0 : files.size();
        filesView.setText(getResources().getQuantityString(R.plurals.mep_sr_x_files, count, count));
    }

    @Override
    public void onItemRemoved(int i) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttachmentsChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        adapter.notifyDataSetChanged();
    }

    // the files to upload are large
    @Override
    public void onLoaded() {
        Toast.makeText(getContext(), R.string.mep_sr_large_upload, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFileSizeError() {
        Toast.makeText(getContext(), R.string.mep_sr_file_too_large, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFileTypeError() {
        Toast.makeText(getContext(), R.string.mep_sr_file_type_unsupported, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showError(int code, String message) {
        showError(message);
    }
}
