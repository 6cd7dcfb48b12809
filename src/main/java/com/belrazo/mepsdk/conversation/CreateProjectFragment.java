/*
 * Shows a form for naming a new project: a topic field plus a list and count of the contacts given
 * to newInstance. onCreate reads the contacts from the arguments and builds the adapter, which the
 * lazily created view then attaches, so onCreate must run first. Each topic edit tells the
 * TopicChangeListener whether the trimmed text is non-empty. getTopic returns the raw text.
 */
package com.belrazo.mepsdk.conversation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.base.BaseLazyFragment;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class CreateProjectFragment extends BaseLazyFragment implements TopicInputView {
    public static final String TAG = CreateProjectFragment.class.getName();
    private RecyclerView memberList;
    private TextView countView;

    private EditText topicInput;
    private TextInputLayout topicLayout;

    private ContactListAdapter adapter;
    private List<ContactInfo> members;

    private TopicInputView.TopicChangeListener listener;

    public static Fragment newInstance(List<ContactInfo> contacts) {
        Fragment fragment = new CreateProjectFragment();
        Bundle args = new Bundle();
        // The raw cast requires the caller to pass an ArrayList of Parcelable contacts; any other
        // List type throws a ClassCastException here.
        args.putParcelableArrayList("arg_list", (ArrayList) contacts);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.setContentView(R.layout.fragment_create_project);

        memberList = (RecyclerView) findViewById(R.id.recyclerView);
        memberList.setLayoutManager(new LinearLayoutManager(getActivity()));
        memberList.setAdapter(adapter);
        countView = (TextView) findViewById(R.id.tv_count);

        topicLayout = (TextInputLayout) findViewById(R.id.input_topic);
        topicInput = (EditText) findViewById(R.id.et_topic);
        topicInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    // Validity ignores surrounding whitespace: "  " trims to length 0 and reports
                    // false, while " a " reports true.
                    listener.onValidityChanged(s.toString().trim().length() > 0);
                }
            }
        });


        // The count appears only when there is at least one member; with 3 members the plural
        // string is picked for 3 and formatted with 3.
        if (members != null && !members.isEmpty()) {
            countView.setText(BinderSdkController.getQuantityString2(R.plurals.x_Members, members.size(), members.size()));
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }

        // Prefills the topic from the "data" argument. The watcher above is already attached, so
        // this setText also reports validity if a listener is set.
        topicInput.setText(getArguments().getString("data"));
    }



    @Override
    public void setListener(TopicInputView.TopicChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public String getTopic() {
        // Returns the text untrimmed, even though validity is judged on the trimmed text; it needs
        // the lazy view to exist first.
        return topicInput.getText().toString();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("arg_list")) {
            // members stays null when the key is absent, and the adapter treats null as an empty
            // list.
            members = getArguments().getParcelableArrayList("arg_list");
        }
        adapter = new ContactListAdapter(getActivity(), members);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
