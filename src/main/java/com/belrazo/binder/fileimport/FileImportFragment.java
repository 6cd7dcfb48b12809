/*
 * Shows file-import actions, either embedded or as a bottom dialog, and turns taps into calls on
 * an ItemActionListener. newInstance stores the dialog flag and binder id in the arguments;
 * onCreate builds the presenter from them, and onViewCreated creates the adapter before attaching
 * this view, so entries delivered through setListItems have somewhere to go. setListItems merges
 * the presenter's entries with quick-link and extra add-file entries from the chat or meet
 * configuration. Taps go through ItemClickHandler, which writes the current folder into the
 * arguments bundle, may open a photo or camera popup, and forwards an action id and that bundle to
 * the listener.
 */
package com.belrazo.binder.fileimport;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.Space;

import com.belrazo.binder.event.DefaultHolders;
import com.belrazo.binder.event.PayloadHolder;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MeetFragment;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.binder.ui.vo.TypedItem;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.parceler.Parcels;

public class FileImportFragment extends DialogFragment implements FileImportView
{

    private Space                               topSpace;
    /**
     * Set by setBinderFolder; when non-null each click puts it into the arguments as
     * "BinderFolderVO", and quick-link clicks also attach it to the tapped view.
     */
    private Folder3                             binderFolder = null;

    private RecyclerView                        recyclerView;

    private FileImportAdapter                   adapter;

    private ItemActionListener                  listener;

    private FileImportPresenter                 presenter;
    /**
     * Both controllers are looked up again on every build of the quick-link and add-file lists;
     * these fields only keep the latest lookup.
     */
    private ChatControllerImpl                  chatController = null;
    private MeetSessionControllerImpl           meetSessionController = null;

    public interface ItemActionListener
    {
        /**
         * handler is the listener supplied by a configured entry, or null for built-in entries;
         * bundle is the fragment's own arguments bundle, not a copy.
         */
        void onItemAction( View.OnClickListener handler, int actionId, View anchorView, Bundle bundle );
    }

    /**
     * One instance per menu item, holding the action id to report and an optional listener from
     * the chat configuration that is passed through to onItemAction untouched.
     */
    private class ItemClickHandler implements View.OnClickListener
    {
        private final View.OnClickListener listener;
        private final int actionId;

        ItemClickHandler( int actionId )
        {
            this( null, actionId );
        }

        ItemClickHandler( View.OnClickListener listener, int actionId )
        {
            super();
            this.listener = listener;
            this.actionId = actionId;
        }

        @Override
        public void onClick( final View anchorView )
        {
            // getArguments() is the same bundle on every click, so a folder stored by an earlier
            // click is removed first; otherwise it would still be sent after the folder is
            // cleared.
            final Bundle sendBundle = getArguments();
            if (sendBundle.containsKey( "BinderFolderVO" )) {
                sendBundle.remove( "BinderFolderVO" );
            }

            if (binderFolder != null)
            {
                FileVO folderVO = new FileVO();
                folderVO.setFolder( binderFolder );
                sendBundle.putParcelable( "BinderFolderVO", Parcels.wrap(folderVO) );
            }

            // Ids 20 and 30 open a popup and report the chosen sub-action instead of their own id:
            // 20 maps photo to 300 and video to 310, 30 maps take photo to 320 and take video to
            // 330; any other choice reports 0.
            if( actionId == 20 )
            {
                PopupMenu popup = new PopupMenu( getActivity(), anchorView );
                popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick( MenuItem item )
                    {
                        // Popup choices always post event 120 with the arguments before telling
                        // the listener, just as direct actions other than 500 do.
                        PayloadHolder holder = new PayloadHolder( 120 );
                        holder.setExtras( getArguments() );
                        DefaultHolders.getDefaultHolder().post( holder );

                        if( FileImportFragment.this.listener != null )
                        {
                            int actionId = 0;
                            if( item.getItemId() == R.id.photo )
                            {
                                actionId = 300;
                            }
                            else if( item.getItemId() == R.id.video )
                            {
                                actionId = 310;
                            }
                            // The popup paths pass getArguments(), the same bundle as sendBundle,
                            // so the folder written above is included.
                            FileImportFragment.this.listener.onItemAction( ItemClickHandler.this.listener, actionId, anchorView,
                                    getArguments() );
                        }
                        return false;
                    }
                } );
                popup.inflate( R.menu.menu_addview_gallery );
                popup.show();
            }
            else if( actionId == 30 )
            {
                PopupMenu popup = new PopupMenu( getActivity(), anchorView );
                popup.setOnMenuItemClickListener( new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick( MenuItem item )
                    {
                        PayloadHolder holder = new PayloadHolder( 120 );
                        holder.setExtras( getArguments() );
                        DefaultHolders.getDefaultHolder().post( holder );

                        if( FileImportFragment.this.listener != null )
                        {
                            int actionId = 0;
                            if( item.getItemId() == R.id.take_photo )
                            {
                                actionId = 320;
                            }
                            else if( item.getItemId() == R.id.take_video )
                            {
                                actionId = 330;
                            }
                            FileImportFragment.this.listener.onItemAction( ItemClickHandler.this.listener, actionId, anchorView, getArguments() );
                        }
                        return false;
                    }
                } );
                popup.inflate( R.menu.menu_addview_camera );
                // While LiveMeetManager reports video busy, the video item stays in the menu but
                // is disabled and its title recolored with a span so it looks inactive.
                MenuItem takeVideoItem = popup.getMenu().findItem( R.id.take_video );
                if( LiveMeetManager.isVideoBusy() )
                {
                    takeVideoItem.setEnabled( false );
                    SpannableString s = new SpannableString( takeVideoItem.getTitle() );
                    s.setSpan( new ForegroundColorSpan( getResources().getColor( R.color.mxCommon3_40) ), 0, s.length(), 0 );
                    takeVideoItem.setTitle( s );
                }
                popup.show();
            }
            else
            {
                // Every direct action except 500 posts event 120 carrying the bundle; 500 posts
                // nothing.
                if( actionId != 500 )
                {
                    PayloadHolder holder = new PayloadHolder( 120 );
                    holder.setExtras( sendBundle );

                    DefaultHolders.getDefaultHolder().post( holder );
                }
                else
                {
                    // For 500 the receiver gets the presenter's full supported entry list,
                    // including entries not shown, encoded into the bundle under
                    // "available-entries".
                    sendBundle.putString( "available-entries", EntriesSerializer
                            .encodeEntries( presenter.getEntries() ) );
                }

                // associate with the binder folder
                if (actionId == 24)
                {
                    // The receiver reads the folder from the anchor's R.id.tag_key_1 tag; it is
                    // null when no folder was set.
                    anchorView.setTag(R.id.tag_key_1, binderFolder);
                }

                // Two fields share the name: FileImportFragment.this.listener receives the action,
                // while this.listener is the entry's own handler passed along with it.
                if( FileImportFragment.this.listener != null )
                {
                    FileImportFragment.this.listener.onItemAction( this.listener, actionId, anchorView, sendBundle );
                }
            }
        }
    }

    /**
     * Sorts null entries first, then ascending by type; equal types compare 0. Example: types [40,
     * 0, 24] become [0, 24, 40].
     */
    private final Comparator<TypedItem> entryComparator = new Comparator<TypedItem>()
    {
        public int compare( TypedItem lhs, TypedItem rhs )
        {
            if( lhs == null )
            {
                return -1;
            }
            if( rhs == null )
            {
                return 1;
            }
            if( lhs.getType() > rhs.getType() )
            {
                return 1;
            }
            if( lhs.getType() < rhs.getType() )
            {
                return -1;
            }
            if( lhs.getType() == rhs.getType() )
            {
            }
            return 0;
        }
    };

    /**
     * Null when there are no arguments or newInstance was given an empty binder id, which callers
     * treat as having no binder.
     */
    private String getBinderId()
    {
        if( getArguments() == null )
        {
            return null;
        }
        return getArguments().getString( "current_binder_id" );
    }

    /**
     * Inside a meet the extra entries come from the current meet session's configuration;
     * otherwise, with a binder id, from that binder's chat configuration. Null entries are
     * skipped, and an empty list is returned when no controller or list is found.
     */
    private List<MenuItem2> buildAddFileItems()
    {
        List<MenuItem2> additionalMenuItems = new ArrayList<MenuItem2>();
        List<ChatConfig.AddFileEntry> extraAddFileEntries = null;
        if (getParentFragment() instanceof MeetFragment) {
            meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(LiveMeetManager.getInstance().getMeetId(), "MeetSessionController");
            if (meetSessionController != null) {
                extraAddFileEntries = meetSessionController.getMeetSessionConfig().getExtraAddFileEntries();
            }
        } else if (!TextUtils.isEmpty( getBinderId() ))
        {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject( getBinderId(), "ChatController" );
            if (chatController != null && chatController.getChatConfig() != null && chatController.getChatConfig().getExtraAddFileEntries() != null) {
                extraAddFileEntries = chatController.getChatConfig().getExtraAddFileEntries();
            }
        }
        if (extraAddFileEntries != null) {
            for (ChatConfig.AddFileEntry item : extraAddFileEntries) {
                if (item != null)
                    additionalMenuItems.add(new MenuItem2(getString(item.getLabelStringRes()), item.getIconDrawableRes(), item.getOnClickListener()));
            }
        }
        return additionalMenuItems;
    }

    /**
     * Quick links exist only for a binder chat. Each gets id 24 so the adapter sorts it first,
     * icon resource 0 so the adapter takes its remote-icon path, and an ItemClickHandler that
     * reports 24 and wraps the entry's own listener.
     */
    private List<MenuItem2> buildQuickLinkItems() {
        List<MenuItem2> quickLinkMenuItems = new ArrayList<MenuItem2>();
        List<ChatConfig.AddFileEntry> quickLinkEntries = null;
        if (!TextUtils.isEmpty( getBinderId() ))
        {
            chatController = (ChatControllerImpl) ActionListenerManager.getInstance().getObject( getBinderId(), "ChatController" );
            if (chatController != null && chatController.getChatConfig() != null && chatController.getChatConfig().getQuickLinkEntries() != null) {
                quickLinkEntries = chatController.getChatConfig().getQuickLinkEntries();
            }
        }

        if (quickLinkEntries != null) {
            for (ChatConfig.AddFileEntry item : quickLinkEntries) {
                if (item != null)
                    quickLinkMenuItems.add(new MenuItem2(24, item.getLabelString(), 0, item.getIconImageUrl(), new ItemClickHandler(item.getOnClickListener(), 24)));
            }
        }
        return quickLinkMenuItems;
    }

    /**
     * False when there are no arguments, so the fragment then behaves as embedded.
     */
    private boolean isShowAsDialog()
    {
        return getArguments() != null && getArguments().getBoolean( "show_as_dialog" );
    }

    /**
     * Pins the dialog to the bottom edge, horizontally centered; it needs the dialog to exist, so
     * it is only called in dialog mode.
     */
    private void configureDialogWindow()
    {
        Window window = getDialog().getWindow();
        window.setGravity( Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL );
        window.setAttributes( window.getAttributes() );
    }

    /**
     * Only each entry's type is used: it becomes the item id and selects the icon and localized
     * title, and the item reports that id when tapped with no wrapped listener.
     */
    private List<MenuItem2> createItems( List<TypedItem> entries )
    {
        List<MenuItem2> results = new ArrayList<MenuItem2>( entries.size() );
        for( TypedItem serverValue : entries )
        {
            int serverValueId = serverValue.getType();
            int iconRes = BinderMenuRules.MenuIconResolver.getIconRes( serverValueId );
            int titleRes = BinderMenuRules.MenuIconResolver.getTitleRes( serverValueId );
            MenuItem2 item = new MenuItem2( serverValueId, BinderSdkController.getLocalizedString( titleRes ), iconRes, null, new ItemClickHandler( serverValueId ) );
            results.add( item );
        }
        return results;
    }

    public void scrollToTop()
    {
        if( recyclerView != null )
        {
            recyclerView.scrollToPosition( 0 );
        }
    }

    public void setBinderFolder(Folder3 folder)
    {
        binderFolder = folder;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        // The style has to be set here, before the dialog is created.
        if( isShowAsDialog() )
        {
            setStyle( STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog );
        }

        // Assumes arguments were set, as newInstance does; the same value picks the presenter's
        // page visibility rules.
        String from = getArguments().getString( "REQUEST_FROM" );

        // bindModel only registers for preference changes; entries are produced once a view is
        // attached.
        presenter = new FileImportPresenterImpl( BinderSdkController.getAppContext(), getBinderId(), from );
        presenter.bindModel( from );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View layout = inflater.inflate( R.layout.fragment_file_import, container, false );
        if( isShowAsDialog() )
        {
            configureDialogWindow();
        }
        return layout;
    }

    @Override
    public void onDestroy()
    {
        // The presenter is released only here, so it outlives view recreation and is reattached in
        // onViewCreated.
        if( presenter != null )
        {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        // Detaching stops the presenter from calling setListItems on a view that is gone.
        if( presenter != null )
        {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        if( isShowAsDialog() )
        {
            // Full-width, content-high window with a 0.6 dim behind it; the transparent window
            // background leaves only the layout's own background visible.
            Window window = getDialog().getWindow();

            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.6f;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            window.setAttributes( params );
            window.setBackgroundDrawableResource( android.R.color.transparent );
            window.setWindowAnimations( R.style.DialogAnimation );
        }
        scrollToTop();
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState )
    {
        super.onViewCreated( view, savedInstanceState );
        recyclerView = (RecyclerView) view.findViewById( R.id.add_file_recyclerView );

        // In dialog mode a space above the list becomes visible and acts as a tap-outside area
        // that dismisses the dialog.
        if( isShowAsDialog() )
        {
            topSpace = (Space) view.findViewById( R.id.space_top );
            topSpace.setVisibility( View.VISIBLE );
            topSpace.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    dismiss();
                }
            } );
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager( getActivity() );
        // Items are laid out in one horizontal row.
        layoutManager.setOrientation( LinearLayoutManager.HORIZONTAL );
        recyclerView.setLayoutManager( layoutManager );

        adapter = new FileImportAdapter( getActivity() );
        recyclerView.setAdapter( adapter );

        // Attached last because setListItems ignores entries while adapter is null, and attaching
        // can deliver entries at once when there is no binder id.
        if( presenter != null )
        {
            presenter.attachView( this );
        }
    }

    @Override
    public void setListItems( List<TypedItem> items )
    {
        // Sorts the caller's list in place, which for FileImportPresenterImpl is its own visible
        // entry list.
        Collections.sort( items, entryComparator );
        if( adapter != null )
        {
            // create file menu items from the item list.
            List<MenuItem2> menuItems = createItems( items );

            // Quick links go in front and add-file entries at the end, then the adapter's sort
            // moves ids 24 and 40 forward. Example: types [30, 0, 40] plus one quick link give
            // [24, 0, 30, 40], which sorts to [24, 40, 0, 30].
            List<MenuItem2> quickLinkMenuItems = buildQuickLinkItems();
            menuItems.addAll(0, quickLinkMenuItems);

            // menu items in add file fragment
            List<MenuItem2> addFileMenuItems = buildAddFileItems();
            menuItems.addAll(addFileMenuItems);

            adapter.setItems( menuItems.toArray( new MenuItem2[ 0 ] ) );
            adapter.sortItems();
            adapter.notifyDataSetChanged();
            scrollToTop();
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError( String error ) {

    }


    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        // state is intentionally not saved
    }

    /**
     * The listener is kept in a field, not in the arguments, so a fragment the system recreates
     * has none until setListener is called; click code checks for null.
     */
    public static FileImportFragment newInstance(
            ItemActionListener listener, String binderId, boolean showAsDialog )

    {
        FileImportFragment fragment = new FileImportFragment();
        fragment.setListener( listener );

        Bundle args = new Bundle();
        args.putBoolean( "show_as_dialog", showAsDialog );

        // An empty id is left out, so getBinderId returns null and the presenter runs without a
        // binder subscription.
        if( !TextUtils.isEmpty( binderId ) )
        {
            args.putString( "current_binder_id", binderId );
        }
        fragment.setArguments( args );
        return fragment;
    }

    public void setListener( ItemActionListener listener )
    {
        this.listener = listener;
    }
}
