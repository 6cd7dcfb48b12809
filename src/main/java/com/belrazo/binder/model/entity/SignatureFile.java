/*
 * Models a signature document as a BoardFile whose pages, signees and creator are fetched from the
 * store by property name. Each list method sends its own RETRIEVE_LIST request and builds Page2 or
 * SignatureRequest objects that carry only an id and this file's objectId. getFirstPage,
 * getPageCount and getPendingSignees build on those fetches, and getCurrentSignee combines the
 * my_signee property with the signee list to choose who signs next. Only the id and objectId cross
 * a Parcel.
 */
package com.belrazo.binder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SignatureFile extends BoardFile implements Parcelable {
    private BoardMember creatorCache;

    public SignatureFile() {
    }

    public static final Creator<SignatureFile> CREATOR = new Creator<SignatureFile>() {
        @Override
        public SignatureFile createFromParcel(Parcel in) {
            // Reads id then objectId, the same order writeToParcel writes them; changing the order
            // on one side alone would swap the two values.
            SignatureFile entity = null;
            String id = in.readString();
            String objectId = in.readString();
            entity = new SignatureFile();
            entity.setEntityId(id);
            entity.setObjectId(objectId);
            return entity;
        }

        @Override
        public SignatureFile[] newArray(int size) {
            return new SignatureFile[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getId());
        dest.writeString(getObjectId());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean isServerFile() {
        return true;
    }

    public BinderFileResource getConvertedPdf() {
        String resource_id = getString("converted_pdf_resource");
        // A missing or empty resource id yields null instead of a resource with an empty id.
        if (resource_id == null || resource_id.equals(""))
            return null;
        BinderFileResource toReturn = new BinderFileResource();
        toReturn.setEntityId(resource_id);
        toReturn.setObjectId(objectId);
        return toReturn;
    }

    @Override
    public List<Page2> listPages() {
        // A new list is built on each call, so every call issues a fresh request; it contains what
        // the callback has added by the time sendRequest returns.
        final List<Page2> pages = new ArrayList<Page2>();
        final String requestId = UUID.randomUUID().toString();
        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setItemId(entityId);
        req.setObjectId(objectId);
        req.putData("property", "pages");
        store.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String id) {
                if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = resp.getData();
                    List<JsonWrapper> pagesList = data.getObjectList("pages");
                    for (JsonWrapper e : pagesList) {
                        // Null entries in the pages array are skipped.
                        if (e == null) {
                            continue;
                        }
                        String pageId = e.getString("id");
                        Page2 page = new Page2();
                        page.setEntityId(pageId);
                        page.setObjectId(objectId);
                        pages.add(page);
                    }
                }
            }
        });
        return pages;
    }

    @Override
    public Page2 getFirstPage() {
        // getFirstPage and getPageCount each fetch the full page list again; with no pages the
        // first page is null and the count is 0.
        List<Page2> allPages = listPages();
        if (allPages.size() > 0) {
            return allPages.get(0);
        }
        return null;
    }

    @Override
    public int getPageCount() {
        List<Page2> allPages = listPages();
        return allPages.size();
    }

    public List<SignatureRequest> getPendingSignees() {
        List<SignatureRequest> pending = new ArrayList<SignatureRequest>();
        List<SignatureRequest> allSignees = getSignees();
        for (SignatureRequest s : allSignees) {
            // A signee counts as pending when its element count is above zero; signees with counts
            // 2, 0 and 1 give a pending list of the first and third.
            if (s.getElementsCount() > 0) {
                pending.add(s);
            }
        }
        return pending;
    }

    public List<SignatureRequest> getSignees() {
        final List<SignatureRequest> signees = new ArrayList<SignatureRequest>();
        SdkRequest req = new SdkRequest("RETRIEVE_LIST");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.setItemId(entityId);
        req.setObjectId(objectId);
        req.putData("property", "signee");
        store.sendRequest(req, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse resp, String id) {
                if (resp.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    JsonWrapper data = resp.getData();
                    List<JsonWrapper> signeeList = data.getObjectList("signee");
                    for (JsonWrapper e : signeeList) {
                        if (e == null) {
                            continue;
                        }
                        String signeeId = e.getString("id");
                        EntityBase signee = new SignatureRequest();
                        signee.setEntityId(signeeId);
                        signee.setObjectId(objectId);
                        signees.add((SignatureRequest) signee);
                    }
                }
            }
        });
        return signees;
    }

    @Override
    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    @Override
    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    @Override
    public String getName() {
        return super.getString("name");
    }

    @Override
    public BoardMember getCreator() {
        // The cached BoardMember is reused while the creator id is unchanged, replaced when the id
        // differs and dropped when it is empty, so repeated calls return the same object for the
        // same id.
        String id = super.getString("creator");
        if (!StringUtils.isEmpty(id)) {
            if (creatorCache == null || !StringUtils.equals(creatorCache.getId(), id)) {
                creatorCache = new BoardMember();
                creatorCache.setEntityId(id);
                creatorCache.setObjectId(objectId);
            }
        } else {
            creatorCache = null;
        }
        return creatorCache;
    }

    public boolean isSignByOrder() {
        return super.getBoolean("sign_by_order");
    }

    public String getOrderNumber() {
        return super.getString("order_number");
    }

    public int getStatus() {
        return super.getInt("status");
    }

    public boolean isSignedComplete() {
        return getStatus() == 30;
    }

    @Override
    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    /**
     * Builds a new SignatureRequest on each call and returns null when my_signee is empty.
     */
    public SignatureRequest getMySignee() {
        String id = super.getString("my_signee");
        SignatureRequest mySignee = null;
        if (!StringUtils.isEmpty(id)) {
            mySignee = new SignatureRequest();
            mySignee.setEntityId(id);
            mySignee.setObjectId(objectId);
        }
        return mySignee;
    }

    public SignatureRequest getCurrentSignee() {
        // Without signing order, the caller's own unsubmitted request wins; otherwise, or when
        // that request is absent or submitted, the first unsubmitted signee in list order is
        // returned, so with signees A submitted, B and C not, the result is B. Null means the list
        // is empty or every listed signee has submitted.
        if (!isSignByOrder()) {
            SignatureRequest mySignee = getMySignee();
            if (mySignee != null && mySignee.isSubmitted() == false) {
                return mySignee;
            }
        }
        List<SignatureRequest> all = getSignees();
        for (SignatureRequest s : all) {
            if (s.isSubmitted() == false) {
                return s;
            }
        }
        return null;
    }

}
