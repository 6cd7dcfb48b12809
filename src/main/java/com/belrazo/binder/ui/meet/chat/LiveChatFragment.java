/*
 * Hosts the live meeting chat screen: a comment list, a text field and a send button, driven by a
 * LiveChatPresenterImpl. onCreate builds the presenter and binds its model. onViewCreated wires
 * the adapter and input listeners, then attaches itself as the presenter's view, which loads the
 * stored messages. onDestroyView detaches and onDestroy cleans the presenter up. The presenter
 * pushes new entries back through the LiveChatView callbacks, and the send button is enabled only
 * when the field holds text and the presenter allows sending.
 */
package com.belrazo.binder.ui.meet.chat;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.ui.util.AppUiUtils;
import com.belrazo.binder.ui.util.ClipboardUtils;
import com.belrazo.common.framework.R;
import com.belrazo.meetsdk.ParticipantEntry;

import java.util.List;

public class LiveChatFragment extends BaseSupportFragment implements LiveChatView, OnClickListener, OnLongClickListener {

    private EditText commentEdit;
    private ImageButton sendButton;
    private LiveChatAdapter adapter;
    private LiveChatPresenter presenter;
    private ImageView backgroundImage;
    public interface ChatListener {
    }

    public LiveChatFragment() {
    }

    /**
     * Looks up the long-pressed comment from the menu info's position and stops when that row
     * holds none.
     */
    private OnCreateContextMenuListener contextMenuListener = new OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                ContextMenuInfo menuInfo) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            Comment comment = (Comment) getListView().getItemAtPosition(info.position);
            if (comment == null) {
                return;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_live_chat, container, false);

        return mRootView = v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDivider(null);

        adapter = new LiveChatAdapter(getContext());
        getListView().setAdapter(adapter);
        getListView().setOnCreateContextMenuListener(contextMenuListener);
        sendButton = view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        commentEdit = view.findViewById(R.id.et_comments);
        // The send button needs non-blank text and presenter permission; this also runs when
        // sendComment clears the field, which disables the button again.
        commentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean enabled =
                        s != null && s.toString().trim().length() > 0;
                if (sendButton != null) {
                    // presenter must be non-null here; it is created in onCreate and only cleared
                    // in onDestroy.
                    sendButton.setEnabled(enabled && presenter.canSend());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        commentEdit.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // A soft keyboard reports the send action with a null event, while a hardware
                    // key delivers both down and up, so checking for ACTION_UP sends once per key
                    // press.
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        sendComment(sendButton);
                    }
                }
                // Returning false lets the default editor action handling run as well.
                return false;
            }
        });

        // Attaching here means the adapter already exists when attachView calls setListItems with
        // the stored messages.
        if (presenter != null) {
            presenter.attachView(this);
        }
        backgroundImage = view.findViewById(R.id.iv_chat_background);
        // setForceDarkAllowed exists only from API 29, hence the version check; in night mode the
        // background image is tinted grey instead of being darkened automatically.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (getContext() != null && AppUiUtils.isNightMode(getContext())) {
                backgroundImage.setForceDarkAllowed(false);
                backgroundImage.setColorFilter(getResources().getColor(R.color.mxGrey60));
            }
        }
        // Runs after attachView so the initial state reflects both chat permission and any text
        // already in the field.
        updateSendButton();
    }

    @Override
    public void onDestroy() {
        // cleanup unregisters the presenter from the meet event bus, and nulling it stops later
        // calls from reaching it.
        AppUiUtils.hideSoftKeyboard(getActivity(), getView());
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_send) {
            sendComment(view);
        }
    }

    private void sendComment(View v) {
        AppUiUtils.hideSoftKeyboard(v.getContext(), v);
        Editable editable = commentEdit.getText();
        // Empty text is ignored without clearing, and the field is cleared even when there is no
        // presenter to send it.
        if (editable != null && editable.length() != 0) {
            if (presenter != null) {
                presenter.sendMessage(editable.toString());
            }
            commentEdit.setText("");
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
        Comment comment;
        // Any exception from the lookup is logged and treated like a missing comment, so the
        // method returns false.
        try {
            comment = (Comment) super.getListView().getItemAtPosition(menuInfo.position);
        } catch (Exception ex) {
            ex.printStackTrace();
            comment = null;
        }
        if (comment == null) {
            return false;
        }
        // Only the item with order 0 acts here, copying the comment's text to the clipboard; every
        // item then goes on to the base handling.
        if (item.getOrder() == 0) {
            // Copy
            ClipboardUtils.copyText(getContext(),
                    comment.getText());
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void addMessages(List<ParticipantEntry> list) {
        // Entries arrive as ParticipantEntry and are cast to Comment, so every entry must be a
        // Comment; each is passed to insertItem with index 0, in list order.
        if(adapter!=null&&list!=null){
            for(ParticipantEntry e:list){
                adapter.insertItem((Comment)e, 0);
            }
        }
    }


    @Override
    public void updateMessages(List<ParticipantEntry> list) {
        // Each entry goes through addItem in the order received and carries the same Comment cast
        // requirement.
        if(adapter!=null&&list!=null){
            for(ParticipantEntry e:list){
                adapter.addItem((Comment)e);
            }
        }
    }
    
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new LiveChatPresenterImpl();
        // bindModel must run before canSend, which reads the store that bindModel caches.
        presenter.bindModel(null);
    }
    
    @Override
    public void onDestroyView() {
        if(presenter!=null){
            // Only the view is detached; the presenter lives until onDestroy, and events arriving
            // in the meantime are dropped because its view is null.
            presenter.detachView();
        }
        super.onDestroyView();
    }


    public void updateSendButton(){
        // When sending is not allowed, the text field itself is disabled as well; otherwise the
        // button stays off while the field is empty.
        boolean canSend = presenter.canSend();
        commentEdit.setEnabled(canSend);
        sendButton.setEnabled(canSend && !TextUtils.isEmpty(commentEdit.getText()) );
    }

    @Override
    public void refreshMessages(List<ParticipantEntry> list) {
        // The list argument is ignored; the adapter only redraws the items it already holds.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setListItems(List<ParticipantEntry> list) {
        if(list!=null&&!list.isEmpty()){
            // Change notification is turned off so the loop adds every entry before a single
            // refresh; a null or empty list leaves the adapter untouched.
            adapter.setNotifyOnChange(false);
            for(ParticipantEntry e:list){
                adapter.addItem((Comment)e);
            }
            adapter.notifyDataSetChanged();
        }
        
    }
    public void setChatListener(ChatListener chatListener) {
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long click, so no further long-click handling runs for the
        // view.
        return true;
    }
}
