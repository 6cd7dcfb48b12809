/*
 * Wraps one stored file record, exposing its fields and turning referenced ids into entity
 * handles. The parent folder, original resource, first page and creator handles are each cached in
 * a field. Each is rebuilt only when its stored id changes and cleared when the id becomes empty.
 * getOriginalName and getBoardId return local overrides when those are set. Upload state and
 * progress live only in memory and combine in getUploadProgress, while listPages asks the store
 * for the page list.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BinderSdkApi;
import com.belrazo.isdk.model.JsonWrapper;
import com.belrazo.isdk.model.SdkRequest;
import com.belrazo.isdk.model.SdkResponse;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.io.FilenameUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BoardFile extends EntityBase {
    private int uploadState = 0; // for file uploading
    private float progressRatio; // for file uploading progress
    private BinderFileResource originalResource;
    private Folder3 parentFolder;
    private String localOriginalName;
    private String localBoardId;
    private Page2 firstPage;
    private BoardMember creator;

    /**
     * Falls back to the first page's name when the stored name is empty. The result stays empty or
     * null if there is no first page.
     */
    public String getName() {
        String s = super.getString("name");
        if (StringUtils.isEmpty(s)) {
            Page2 f = getFirstPage();
            if (f != null) {
                s = f.getName();
            }
        }
        return s;
    }

    /**
     * A non-null local value, even an empty one, is returned as is. Otherwise this returns the
     * extension of the original resource's name, so "report.pdf" gives "pdf". If that is empty, it
     * uses the extension of getName().
     */
    public String getOriginalName() {
        if (localOriginalName != null) {
            return localOriginalName;
        }
        BinderFileResource r = getOriginalResource();
        String s = null;
        if (r != null) {
            s = FilenameUtils.getExtension(r.getName());
        }
        if (StringUtils.isEmpty(s)) {
            s = FilenameUtils.getExtension(getName());
        }
        return s;
    }

    /**
     * Prefers original_created_time; a stored 0 there falls back to created_time.
     */
    public long getCreatedTime() {
        long p = getOriginalCreatedTime();
        if (p != 0) {
            return p;
        }
        return super.getLong("created_time");
    }

    public long getOriginalCreatedTime() {
        return super.getLong("original_created_time");
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    public long getSequence() {
        return super.getLong("sequence");
    }

    /**
     * A non-null local board id, even an empty one, takes precedence over the stored board_id.
     */
    public String getBoardId() {
        if (localBoardId != null) {
            return localBoardId;
        }
        return super.getString("board_id");
    }

    /**
     * Local values that override the stored ones, for a file rebuilt from dialog arguments.
     */
    public void setOriginalName(String name) {
        this.localOriginalName = name;
    }

    public void setBoardId(String boardId) {
        this.localBoardId = boardId;
    }

    public int getFileConvertStatus() {
        return super.getInt("file_covert_status");
    }

    /**
     * Returns null for an empty creator id. The cached BoardMember is reused until the stored id
     * changes.
     */
    public BoardMember getCreator() {
        String memberId = super.getString("creator");
        BoardMember member = null;
        if (!StringUtils.isEmpty(memberId)) {
            if (creator == null || !StringUtils.equals(creator.getId(), memberId)) {
                creator = new BoardMember(objectId, memberId);
            }
            member = creator;
        } else {
            creator = null;
        }
        return member;
    }

    /**
     * Sends a RETRIEVE_LIST request for the pages property and returns the list that the callback
     * fills with Page2 handles. If sendRequest calls back later, the list may still be empty on
     * return. A failed response leaves it empty.
     */
    public List<Page2> listPages() {
        final List<Page2> plist = new ArrayList();
        String requestId = UUID.randomUUID().toString();
        final SdkRequest request = new SdkRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(entityId);
        request.setObjectId(objectId);
        request.putData("property", "pages");
        store.sendRequest(request, new BinderSdkApi.ItemCallback() {
            @Override
            public void onItem(SdkResponse response, String entityId) {
                if (response.getStatus() == SdkResponse.ResponseStatus.SUCCESS) {
                    // Parse the reply data - JsonWrapper list.
                    List<JsonWrapper> objectList = response.getData().getObjectList("pages");
                    for (JsonWrapper item : objectList) {
                        // Null entries in the reply are skipped rather than added as handles.
                        if (item == null) {
                            continue;
                        }
                        String id = item.getString("id");
                        final EntityBase instance = new Page2();
                        instance.setEntityId(id);
                        instance.setObjectId(objectId);
                        plist.add((Page2) instance);
                    }
                }
            }
        });
        return plist;
    }

    public Folder3 getParent() {
        String parentId = super.getString("parent");
        Folder3 f = null;
        if (!StringUtils.isEmpty(parentId)) {
            if (parentFolder == null || !StringUtils.equals(parentFolder.getId(), parentId)) {
                parentFolder = new Folder3();
                parentFolder.setEntityId(parentId);
                parentFolder.setObjectId(objectId);
            }
            f = parentFolder;
        } else {
            parentFolder = null;
        }
        return f;
    }

    /**
     * Matches by identity or by equals, so a null argument matches a file that has no parent.
     */
    public boolean isInFolder(Folder3 f) {
        EntityBase parent = getParent();
        if (parent == f || (parent != null && parent.equals(f))) {
            return true;
        }
        return false;
    }

    public BinderFileResource getOriginalResource() {
        String originalId = super.getString("original_resource");
        BinderFileResource resource = null;
        if (!StringUtils.isEmpty(originalId)) {
            if (originalResource == null || !StringUtils.equals(originalResource.getId(), originalId)) {
                originalResource = new BinderFileResource();
                originalResource.setEntityId(originalId);
                originalResource.setObjectId(objectId);
            }
            resource = originalResource;
        } else {
            originalResource = null;
        }
        return resource;
    }

    public Page2 getFirstPage() {
        String pageId = super.getString("first_page");
        Page2 page = null;
        if (!StringUtils.isEmpty(pageId)) {
            // Unlike the other getters, the arguments to StringUtils.equals are in the opposite order here.
            if (firstPage == null || !StringUtils.equals(pageId, firstPage.getId())) {
                firstPage = new Page2();
                firstPage.setEntityId(pageId);
                firstPage.setObjectId(objectId);
            }
            page = firstPage;
        } else {
            firstPage = null;
        }
        return page;
    }

    public int getPageCount() {
        return (int) super.getLong("page_count");
    }

    public int getUploadState() {
        return uploadState;
    }

    /**
     * State 10 scales the ratio to a percentage, so a ratio of 0.25 gives 25. State 30 reports
     * 100, and every other state reports 0.
     */
    public float getUploadProgress() {
        float progress = 0;
        switch (uploadState) {
            case 10:
                progress = 100 * progressRatio;
                break;
            case 30:
                progress = 100;
                break;
            default:
                progress = 0;
        }
        return progress;
    }

    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    /**
     * Status 10 or 20 counts as converting; any other status does not.
     */
    public boolean isConverting() {
        final int status = getFileConvertStatus();
        return status == 20 || status == 10;
    }

    public boolean isServerFile() {
        return super.getBoolean("is_server_file");
    }

    /**
     * The signature file handle shares this file's entity id and object id.
     */
    public SignatureFile toSignatureFile() {
        final SignatureFile file = new SignatureFile();
        file.setEntityId(getId());
        file.setObjectId(getObjectId());
        return file;
    }

    public void setUploadState(int state) {
        this.uploadState = state;
    }

    public void setProgressRatio(float progress) {
        this.progressRatio = progress;
    }

    public int getRepoType() {
        return super.getInt("repo_type");
    }

    public boolean isUploadCompleted() {
        return super.getBoolean("is_upload_completed");
    }

    public int getFileType() {
        return super.getInt("file_type");
    }

    public String getExtension() {
        return super.getString("extension");
    }
}
