/*
 * Works out which import actions to offer and pushes them to an attached FileImportView.
 * refreshEntries tests every id in the menu mapping against page, organization tag, access,
 * product, device and binder rules, then splits the result into all supported entries and the
 * visible ones. Without a binder id, attachView refreshes at once; with one, it subscribes to the
 * binder, and each online change fetches organization tags and refreshes. A change to the "ids-v2"
 * preference also refreshes, and cleanup releases the subscription and the preference listener.
 */
package com.belrazo.binder.fileimport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.ui.vo.TypedItem;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FileImportPresenterImpl implements FileImportPresenter, SharedPreferences.OnSharedPreferenceChangeListener, BinderApi.BinderListener {

    private static final String             TAG             = FileImportPresenterImpl.class.getSimpleName();
    private final String                    binderId;
    private FileImportView                  view;
    private final SharedPreferences         preferences;
    /**
     * Built from the caller's "from" value; the first check in isEntrySupported.
     */
    private final BinderMenuRules.VisibilityMap pageConfig;
    /**
     * What the view shows: entry 0, enabled mapped entries and the default entry, in that order.
     */
    private final List<TypedItem> visibleEntries = new ArrayList<TypedItem>();
    /**
     * Every supported mapped entry with its enabled flag, returned by getEntries; entry 0 and the
     * default entry are never added here.
     */
    private final List<TypedItem> allEntries     = new ArrayList<TypedItem>( 20 );
    private BinderApi                       binderApi;
    /**
     * Replaced when organization tags arrive; until then built from null.
     */
    private BinderMenuRules.FileOptions tagsConfig = new BinderMenuRules.FileOptions( null );

    public FileImportPresenterImpl( Context context, String binderId, String from )
    {
        this.binderId = binderId;
        this.pageConfig = new BinderMenuRules.VisibilityMap( from );
        preferences = context.getSharedPreferences( "apps", Context.MODE_PRIVATE );
    }

    private void refreshEntries()
    {
        // Enabled flags are read from preferences on each refresh, so a preference change shows up
        // on the next call.
        SparseBooleanArray entryState = BinderMenuRules.MenuIdMapping.load( preferences );
        visibleEntries.clear();
        allEntries.clear();
        if( isEntrySupported( 0 ) )
        {
            visibleEntries.add( new TypedItem( 0, false ) );
        }
        for( int i = 0, size = BinderMenuRules.MenuIdMapping.idToServerValue.size(); i < size; i++ )
        {
            int serverValueId = BinderMenuRules.MenuIdMapping.idToServerValue.keyAt( i );
            if( !isEntrySupported( serverValueId ) )
            {
                continue;
            }
            boolean enabled = BinderMenuRules.MenuIdMapping.isEnabled( serverValueId, entryState );
            TypedItem typedItem = new TypedItem(serverValueId, enabled);
            allEntries.add( typedItem );
            if( enabled )
            {
                // The same object is in allEntries, so special actions also appear disabled in
                // getEntries.
                if( BinderMenuRules.isSpecialAction( serverValueId ) )
                {
                    typedItem.setEnabled( false );
                }
                visibleEntries.add( typedItem );
            }
        }
        if( isEntrySupported( 500 ) )
        {
            visibleEntries.add( TypedItem.DEFAULT );
        }
        // Skipped while no view is attached; the list is rebuilt when attachView runs again.
        if( view != null )
        {
            view.setListItems( visibleEntries );
        }
    }

    /**
     * Checks run in order and the first failing one logs its source and rejects the id; the binder
     * check is skipped when there is no binder subscription.
     */
    private boolean isEntrySupported( int id )
    {
        if( !pageConfig.isVisible( id ) )
        {
            Log.d( TAG, "entry(id={}) is not supported by PageConfig", id );
            return false;
        }
        // check org.config
        if( !tagsConfig.isEnabled( id ) )
        {
            Log.d( TAG, "entry(id={}) is not supported by OrgConfig", id );
            return false;
        }
        // check acl
        if( !BinderMenuRules.ActionGate.isActionAllowed( id ) )
        {
            Log.d( TAG, "entry(id={}) is not supported by ACLConfig", id );
            return false;
        }
        // check product
        if( !BinderMenuRules.AllowedMenu.isAllowed( id ) )
        {
            Log.d( TAG, "entry(id={}) is not supported by ProductConfig", id );
            return false;
        }
        // check device
        if( !BinderMenuRules.VersionGate.isSupported( id ) )
        {
            Log.d( TAG, "entry(id={}) is not supported by DeviceConfig", id );
            return false;
        }
        if( binderApi != null && !BinderMenuRules.ActionVisibility.isVisible( binderApi.getBinder(), id ) )
        {
            Log.d( TAG, "entry(id={}) is not supported by BinderConfig", id );
            return false;
        }
        return true;
    }

    private void loadTags()
    {
        if (binderApi != null) {
            binderApi.fetchOwnerCap(new Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> settings) {
                    // Without a "tags" key the previous tag options stay in force.
                    if (settings.containsKey("tags"))
                    {
                        Map<String, String> tagConfig = (Map<String, String>) settings.get("tags");
                        tagsConfig = new BinderMenuRules.FileOptions( tagConfig );
                    }
                    refreshEntries();
                }

                @Override
                public void onError(int errorCode, String errorMessage)
                {
                    // A failed fetch still refreshes, using the tag options already held.
                    refreshEntries();
                }
            });
        }
    }

    @Override
    public void bindModel( String from )
    {
        // Only registers the preference listener; subscription and the first refresh happen in
        // attachView.
        preferences.registerOnSharedPreferenceChangeListener( this );
    }

    @Override
    public void cleanup()
    {
        // Releases the binder subscription and stops preference callbacks; called from the
        // fragment's onDestroy.
        if( binderApi != null )
        {
            binderApi.cleanup();
            binderApi = null;
        }
        preferences.unregisterOnSharedPreferenceChangeListener( this );
    }

    @Override
    public List<TypedItem> getEntries()
    {
        // Returns the live list, which the next refresh clears and refills.
        return allEntries;
    }

    @Override
    public void onOnlineChanged( boolean online )
    {
        // Each online notification refetches tags and, through the callbacks, refreshes the
        // entries.
        loadTags();
    }

    @Override
    public void onCleared()
    {
    }

    @Override
    public void onCompleted2()
    {
    }

    @Override
    public void onReady()
    {
    }


    @Override
    public void onDeclined()
    {
    }

    @Override
    public void onSynced()
    {
    }

    @Override
    public void onWarning( int errorCode, String errorMessage )
    {
    }

    @Override
    public void onError2( int errorCode, String errorMessage )
    {
    }

    @Override
    public void onFailed( int errorCode, String errorMessage )
    {
    }

    @Override
    public void onItemUpdate( BinderApi.ItemUpdate update )
    {
    }

    @Override
    public void onPageProgress( BoardMember page, long percent )
    {
    }


    @Override
    public void onPagesAdded2( List<BoardMember> added )
    {

    }

    @Override
    public void onPagesRemoved2( List<BoardMember> removed )
    {

    }

    @Override
    public void onPagesChanged( List<BoardMember> changed )
    {
    }

    @Override
    public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
    {
        Log.d( TAG, "onSharedPreferenceChanged(), key={}", key );
        // Only this key affects the entries; other preference changes are logged and ignored.
        if( "ids-v2".equals( key ) )
        {
            refreshEntries();
        }
    }

    @Override
    public void detachView()
    {
        this.view = null;
    }

    @Override
    public void attachView( FileImportView view )
    {
        this.view = view;
        // Cleared so an old list is not shown before the new one is built.
        this.visibleEntries.clear();
        if( TextUtils.isEmpty( binderId ) )
        {
            refreshEntries();
        }
        else
        {
            // A new subscription is created on every attach; its online callback is what first
            // fills the list.
            binderApi = new BinderServiceImpl();
            binderApi.setBinderListener( this );
            binderApi.subscribeBinder( binderId, null );
        }
    }
}
