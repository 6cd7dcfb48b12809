/*
 * Gives subclasses typed reads of one item's properties from a BinderSdkApi store, where the item
 * is addressed by the object ID and entity ID held in each instance. Each getter asks the store
 * directly. Once setCacheEnabled(true) is called, a getter first looks in a per-instance map keyed
 * by property name and fills it on a miss. With a null store, the getters return fixed defaults
 * and retrieveProperty does nothing. Equality uses only the two IDs, and requestFile starts an
 * asynchronous property request whose outcome arrives through EntityCallback.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.core.PropertyDownloadCallback;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.SdkRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public abstract class EntityBase {

    /**
     * The two shorter constructors take this from SdkHolder, and every method that uses it checks
     * for null first and falls back to a default.
     */
    protected BinderSdkApi store;
    protected String objectId;
    protected String entityId;
    /**
     * One map holds values of all types, so while caching is on a key must be read with the same
     * getter each time; the cached object is cast to that getter's type, and an Integer cached by
     * getInt would fail the cast in getLong.
     */
    private boolean cacheEnabled = false;
    private Map<String, Object> cache = new HashMap<>();

    public EntityBase(BinderSdkApi store, String objId, String itemId) {
        this.store = store;
        this.objectId = objId;
        this.entityId = itemId;
    }

    /**
     * Chains to the two-argument constructor, so the instance gets empty IDs and the store from
     * SdkHolder.
     */
    public EntityBase() {
        this("", "");
    }

    public EntityBase(String objId, String itemId) {
        this(SdkHolder.getSdk(), objId, itemId);
    }

    /**
     * Returns def when there is no store or the stored string is judged empty by StringUtils.isEmpty. With
     * caching on, only successfully parsed values are cached, so an empty value is fetched again
     * on every call.
     */
    protected float getFloat(String key, float def) {
        if (store == null) {
            return def;
        } else if (cacheEnabled) {
            if (cache.containsKey(key)) {
                return Float.valueOf((float) cache.get(key));
            } else {
                String ftStr = store.getStringValue(objectId, entityId, key);
                if (StringUtils.isEmpty(ftStr)) {
                    return def;
                } else {
                    // Float.valueOf throws NumberFormatException for text that is not a number, so
                    // such a value is neither cached nor replaced by def.
                    float value = Float.valueOf(ftStr);
                    cache.put(key, value);
                    return value;
                }
            }
        } else {
            String ftStr = store.getStringValue(objectId, entityId, key);
            if (StringUtils.isEmpty(ftStr)) {
                return def;
            }
            return Float.valueOf(ftStr);
        }
    }

    protected String getString(String key) {
        if (store == null) {
            return null;
        } else if (cacheEnabled) {
            // A null from the store is cached as well, because containsKey is true for a key
            // mapped to null, so the store is not asked again until the cache is cleared.
            if (cache.containsKey(key)) {
                return (String) cache.get(key);
            } else {
                String stringValue = store.getStringValue(objectId, entityId, key);
                cache.put(key, stringValue);
                return stringValue;
            }
        } else {
            return store.getStringValue(objectId, entityId, key);
        }
    }

    protected boolean getBoolean(String key) {
        if (store == null) {
            return false;
        } else if (cacheEnabled) {
            if (cache.containsKey(key)) {
                return (boolean) cache.get(key);
            } else {
                // The result only says whether the store holds a value under the key, not what
                // that value is.
                boolean containsKey = store.containsValue(objectId, entityId, key);
                cache.put(key, containsKey);
                return containsKey;
            }
        } else {
            return store.containsValue(objectId, entityId, key);
        }
    }

    protected int getInt(String key) {
        if (store == null) {
            return 0;
        } else if (cacheEnabled) {
            if (cache.containsKey(key)) {
                return (int) cache.get(key);
            } else {
                int intValue = store.getIntValue(objectId, entityId, key);
                cache.put(key, intValue);
                return intValue;
            }
        } else {
            return store.getIntValue(objectId, entityId, key);
        }
    }

    protected long getLong(String key) {
        if (store == null) {
            return 0;
        } else if (cacheEnabled) {
            if (cache.containsKey(key)) {
                return (long) cache.get(key);
            } else {
                long longValue = store.getLongValue(objectId, entityId, key);
                cache.put(key, longValue);
                return longValue;
            }
        } else {
            return store.getLongValue(objectId, entityId, key);
        }
    }

    protected ArrayList<String> getList(String key) {
        if (store == null) {
            return null;
        } else if (cacheEnabled) {
            if (cache.containsKey(key)) {
                // The cached list is the same object the store returned, so a caller that changes
                // it changes what later calls return.
                return (ArrayList<String>) cache.get(key);
            } else {
                ArrayList<String> listValue = store.getListValues(objectId, entityId, key);
                cache.put(key, listValue);
                return listValue;
            }
        } else {
            return store.getListValues(objectId, entityId, key);
        }
    }

    public String getId() {

        return entityId;
    }

    public void setEntityId(String id) {

        this.entityId = id;
    }

    public String getObjectId() {

        return objectId;
    }

    public void setObjectId(String objId) {

        this.objectId = objId;
    }

    /**
     * Clears the cache in both directions, so turning caching on always starts empty and turning
     * it off drops every held value.
     */
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        cache.clear();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {

            return true;
        }

        // Requires the exact same runtime class, so instances of two different subclasses with
        // equal IDs are never equal.
        if ((obj == null) || (getClass() != obj.getClass())) {

            return false;
        }

        EqualsBuilder ee = new EqualsBuilder();

        EntityBase u = (EntityBase) obj;

        ee.append(entityId, u.entityId);
        ee.append(objectId, u.objectId);
        return ee.isEquals();
    }

    @Override
    public int hashCode() {

        // Uses the same two fields as equals, so equal entities get equal hash codes.
        HashCodeBuilder hp = new HashCodeBuilder(17, 37);

        hp.append(entityId);
        hp.append(objectId);
        return hp.toHashCode();
    }

    @Override
    public String toString() {

        StringBuffer bf = new StringBuffer("EntityBase{");

        bf.append("mId='").append(entityId).append('\'');
        bf.append(", mObjectId='").append(objectId).append('\'');
        bf.append('}');
        return bf.toString();
    }

    /**
     * Sends one RETRIEVE_PROPERTY request for a single property of this entity; with no store, the
     * request is dropped and the callback is never called.
     */
    protected void retrieveProperty(String property, String requestId, BinderSdkApi.ItemCallback callback) {
        if (store == null) {
            return;
        }

        SdkRequest request = new SdkRequest("RETRIEVE_PROPERTY");

        request.setRequestId(requestId);
        request.setObjectId(objectId);
        request.setItemId(entityId);
        request.putData("properties", Arrays.asList(new String[]{property}));

        // Progress is asked for only when there is a callback to receive it.
        if (callback != null) {
            request.setReportProgress(true);
        }

        store.sendRequest(request, callback);
    }

    /**
     * Downloads this entity's file (its resource_path property); the callback gets the local path.
     */
    public void requestFile(EntityCallback callback) {
        retrieveProperty("resource_path", UUID.randomUUID().toString(), new PropertyDownloadCallback("resource_path", callback));
    }

    /**
     * Each method gets the ID of the request it belongs to, and onProgress gives bytes done out of
     * total.
     */
    public interface EntityCallback {
        void onCompleted(String requestId, String value);

        void onError(String requestId, int errorCode, String message);

        void onProgress(String requestId, long bytes, long total);
    }
}
