/*
 * Wraps a Feed for list display by reducing its entity type, first page, resource and flags to one
 * integer view type, computed once in the constructor by computeType. For image, file-backed and
 * fallback page feeds computeType also sets loadPending, which needsDownload later combines with
 * isWritable. The resource-status predicates decide isActionable. Equality and hashing follow the
 * wrapped feed only, so type, selection, tag and vCard state never affect them.
 */
package com.belrazo.binder.ui.vo;

import android.text.TextUtils;

import com.belrazo.binder.common.flags.FlagManager;
import com.belrazo.binder.core.media.MediaItem;
import com.belrazo.binder.model.entity.BinderFileResource;
import com.belrazo.binder.model.entity.BinderItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.util.FeedMessageText;
import com.belrazo.binder.ui.util.MimeHelper;
import com.belrazo.common.framework.R;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

public class DecoratedFeed {
    /**
     * View type chosen by computeType: -1 when the feed is null or its entity type matches no
     * case. It is public and withType overwrites it.
     */
    public int type;
    private Feed feed;
    /**
     * Lazily filled by getCachedItem; null until first requested or after the content item loses
     * its media.
     */
    private MediaItem cachedItem;
    private VCard vCard;

    private Object tag = null;

    // Set for image, file and page feeds; see needsDownload()
    private boolean loadPending = false;

    private boolean selected = false;

    public DecoratedFeed(Feed feed) {
        this.feed = feed;
        computeType();
    }

    /**
     * Returns 1 unless the feed's entity type is 200 or 240 and it has a first page, in which case
     * that page's own page type is returned; a 201 feed therefore always yields 1.
     */
    private int resolveType(Feed feed) {
        int type = 1;
        do {
            if (null == feed) {
                break;
            }
            if (200 == feed.getType()
                    || 240 == feed.getType()) {
                Page2 firstPage = feed.getFirstPage();
                if (null == firstPage) {
                    break;
                }
                type = firstPage.getPageType();
            }
        } while (false);
        return type;
    }

    /**
     * True when resolveType gives 60; computeType tests this only after the image and file-backed
     * checks have failed.
     */
    private boolean isSpecialType(Feed feed) {
        return resolveType(feed) == 60;
    }

    private boolean isSecondaryType(Feed feed) {
        return resolveType(feed) == 20;
    }

    /**
     * Looks only at the feed's board comment; a null feed or a missing comment counts as no
     * attachment.
     */
    private boolean hasAttachment() {
        if (feed == null) {
            return false;
        }
        BinderItem2 item = getFeed().getBoardComment();
        return (null != item && item.hasMedia());
    }

    /**
     * Requires a non-null feed; once hasBinderId is true the resource is known to be non-null, so
     * its status can be read directly.
     */
    private boolean isDocumentType() {
        if (!hasBinderId()) {
            return false;
        } else {
            int status = getFeed().getResource().getStatus();
            return status == 40;
        }
    }

    /**
     * A feed without a resource id counts as a link, so isRestricted is true for every such feed.
     */
    private boolean isLinkType() {
        if (!hasBinderId()) {
            return true;
        } else {
            return getFeed().getResource().getStatus() == 30;
        }
    }

    private boolean isPinned() {
        return feed != null && feed.isFlowReply();
    }

    private boolean isArchive() {
        if (!hasBinderId()) {
            return true;
        }
        // .zip files always count as archives
        if (getFeed().getResource().getName().toLowerCase().indexOf(".zip") != -1) {
            return true;
        }

        return getFeed().getResource().getStatus() == 50;
    }

    private boolean isRestricted() {
        return isDocumentType() || isLinkType() || isArchive();
    }

    /**
     * Without a resource id the answer is the inverse of needsDownload; with one, only statuses
     * 10, 20, 30 and 40 are editable.
     */
    private boolean isEditable() {
        if (!hasBinderId()) {
            return !needsDownload();
        } else {
            int status = getFeed().getResource().getStatus();
            return status == 10 ||
                    status == 20 ||
                    status == 30 ||
                    status == 40;
        }
    }

    private boolean isWritable() {
        return feed != null && !feed.isServerFeed();
    }

    /**
     * Resets type to -1 before branching, so a repeat call recomputes from scratch; loadPending is
     * only ever set here, never cleared.
     */
    public void computeType() {
        type = -1;
        if (null == feed) {
            return;
        }
        int entityType = feed.getType();
        switch (entityType) {
            case 100: {
                boolean beginTagEnabled = FlagManager.getInstance().isEnabled(R.bool.enable_chat_beginning);
                if (beginTagEnabled) {
                    this.type = 14;
                } else {
                    this.type = 3;
                }
                break;
            }
            case 200:
            case 201:
                if (FeedMessageText.getAccessType(feed) == 6) {
                    this.type = 3;
                } else {
                    // Order matters: an image first page wins over a file-backed feed, and both
                    // win over the page-type tests; the final else also marks the feed for
                    // download.
                    Page2 firstPage = feed.getFirstPage();
                    if (null != firstPage && firstPage.isImage()) {
                        this.type = 5;
                        this.loadPending = true;
                    } else if (FeedMessageText.isFileBacked(feed)) {
                        this.type = 28;
                        this.loadPending = true;
                    } else if (isSpecialType(feed)) {
                        this.type = 7;
                    } else if (isSecondaryType(feed)) {
                        this.type = 12;
                    } else {
                        this.type = 8;
                        loadPending = true;
                    }
                }
                break;
            case 101:
            case 104:
            case 250:
            case 270:
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 603:
            case 701:
            case 703:
            case 805:
            case 1201:
            case 1202:
            case 1221:
                this.type = 3;
                break;
            case 102: {
                // A pinned comment takes type 24 and skips the attachment check entirely.
                if (isPinned()) {
                    this.type = 24;
                    break;
                }
                // Comments with media get their own type
                if (hasAttachment()) {
                    this.type = 0;
                } else {
                    this.type = 1;
                }
                break;
            }
            case 230:
                this.type = 6;
                break;
            case 240:
                this.type = 26;
                break;
            case 260:
                // Position comments and their replies are split out before the generic 2; a reply
                // shares type 24 with pinned comments.
                if (feed.isPositionComment()) {
                    this.type = 15;
                } else if (feed.isPositionCommentReply()) {
                    this.type = 24;
                } else {
                    this.type = 2;
                }
                break;
            case 300:
                this.type = 10;
                break;
            case 900:
                this.type = 17;
                break;
            case 1000:
            case 1010:
                this.type = 19;
                break;
            case 1100:
                this.type = 20;
                break;
            case 1110:
                this.type = 21;
                break;
            case 1210:
            case 1211:
                this.type = 23;
                break;
            case 1222:
            case 1225:
            case 1227:
                this.type = 31;
                break;
            case 271:
            case 272:
            case 610:
            case 700:
            case 702:
                this.type = 18;
                break;
            case 600:
            case 601:
            case 602:
            case 604:
            case 608:
            case 609:
                this.type = 11;
                break;
            case 605:
                this.type = 25;
                break;
            case 606:
                if (feed.isTodoAttachmentDeleted()) {
                    this.type = 3;
                } else {
                    this.type = 25;
                }
                break;
            case 1200:
                // A null signature file or any status other than 30 gives 22. At status 30 only a
                // feed that is not self-signed drops to 3, so a self-signed file at status 30
                // stays 22.
                SignatureFile signatureFile = feed.getFeedSignatureFile();
                if (signatureFile == null
                        || signatureFile.getStatus() != 30) {
                    this.type = 22;
                } else if (!feed.isFeedSelfSign()) {
                    this.type = 3;
                } else {
                    this.type = 22;
                }
                break;
            case 1220:
                this.type = 29;
                break;
            default:
                // Unlisted entity types stay -1 unless they are meet feeds, which become 30 when
                // isOwnerOfMeet holds and 9 otherwise.
                if (this.feed.isMeetFeed()) {
                    if (isOwnerOfMeet(feed))
                        this.type = 30;
                    else
                        this.type = 9;
                }
        }
    }

    public int getType() {
        return type;
    }

    public Feed getFeed() {
        return feed;
    }

    // Wraps the feed's content item while it has media, null otherwise
    public MediaItem getCachedItem() {
        // The MediaItem is built once and reused while the content item keeps media; when media
        // disappears the cache is dropped, so a later call builds a fresh wrapper.
        BinderItem2 item = FeedMessageText.getContentItem(getFeed());
        if (null != item && item.hasMedia()) {
            if (null == cachedItem) {
                cachedItem = MediaItem.from(item);
            }
        } else {
            cachedItem = null;
        }
        return cachedItem;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Throws if the feed is null; true only for a resource whose id is not empty.
     */
    public boolean hasBinderId() {
        EntityBase resource = getFeed().getResource();
        return (resource != null && (resource == null || !org.apache.commons.lang3.StringUtils.isEmpty(resource.getId())));
    }

    /**
     * Type 1 comes from a 102 feed that is neither pinned nor has an attachment, or from withType.
     */
    public boolean isPlainComment() {
        return (type == 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || DecoratedFeed.class != o.getClass()) {
            return false;
        }

        DecoratedFeed that = (DecoratedFeed) o;
        // Requires a non-null feed; wrappers of equal feeds are equal whatever their type or
        // selection.
        return feed.equals(that.feed);
    }

    @Override
    public int hashCode() {
        return feed.hashCode();
    }

    public boolean isDeleted() {
        return feed == null || feed.getType() == 603;
    }

    /**
     * Requires a non-null feed; no resource gives false, while a resource with an empty name
     * leaves ext null and so gives true.
     */
    public boolean isUnsupportedFile() {
        boolean isUnsupported = false;
        BinderFileResource resource = feed.getResource();
        if (resource != null) {
            String name = resource.getName();
            String ext = null;
            if (!TextUtils.isEmpty(name)) {
                ext = MimeHelper.getExtension(name).toLowerCase();
            }

            if (ext == null || !MimeHelper.isSupportedExtension(ext)) {
                // Not recognized
                isUnsupported = true;
            }
        }
        return isUnsupported;
    }

    /**
     * loadPending is set by computeType for types 5, 28 and 8; the writable check excludes server
     * feeds.
     */
    public boolean needsDownload() {
        return loadPending && isWritable();
    }

    public boolean isHidden() {
        return feed != null && feed.isActorMyself();
    }

    /**
     * Server feeds are always actionable. Otherwise a feed with a resource id goes through
     * isRestricted, and one without goes through isEditable, which then reduces to not needing a
     * download.
     */
    public boolean isActionable() {
        if (getFeed().isServerFeed()) {
            return true;
        } else {
            return this.hasBinderId() ? isRestricted() : isEditable();
        }
    }

    public VCard getVCard() {
        return vCard;
    }

    public void setVCard(VCard vCard) {
        this.vCard = vCard;
    }

    public boolean isDocumentImage() {
        if (null == getFeed().getResource()) {
            return false;
        }
        int status = getFeed().getResource().getStatus();
        return (status == 20 || status == 10);
    }


    public int getEntityType() {
        return null == feed ? 0 : feed.getType();
    }

    public void setSelected(boolean b) {
        selected = b;

    }

    public boolean isSelected() {
        return selected;
    }

    public void setMarked(boolean marked) {
        int itemType = this.type;
    }

    public static DecoratedFeed wrap(Feed e) {
        return new DecoratedFeed(e);
    }

    /**
     * Overrides the computed type but keeps whatever loadPending computeType set, so needsDownload
     * still follows the feed's real content.
     */
    public static DecoratedFeed withType(Feed e, int type) {
        DecoratedFeed item = new DecoratedFeed(e);
        item.type = type;
        return item;
    }

    /**
     * A null list yields an empty list; null elements are still wrapped and get type -1.
     */
    public static List<DecoratedFeed> wrapAll(List<Feed> feeds) {
        List<DecoratedFeed> result = new ArrayList<DecoratedFeed>();
        if (null != feeds) {
            for (Feed f : feeds) {
                result.add(wrap(f));
            }
        }
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("DecoratedFeed{");
        sb.append("mFeed=").append(feed);
        sb.append(", mType=").append(type);
        sb.append('}');
        return sb.toString();
    }

    /**
     * All three conditions must hold: a meet feed, an actor other than the current user, and
     * entity type 803. Then the meet's board members are scanned for the current user with
     * unrestricted access and status 10. A null meet, board or member list gives false.
     */
    public static boolean isOwnerOfMeet(Feed feed) {
        if (feed.isMeetFeed() && !feed.isActorMyself() && feed.getType() == 803) {
            UserBinder userBinder = feed.getMeet();
            if (null == userBinder) {
                return false;
            }
            Binder2 board = userBinder.getBoard();
            if (null == board) {
                return false;
            }
            List<BoardMember> members = board.getMembers();
            if(null == members) {
                return false;
            }

            for(BoardMember member : members) {
                if (member.isMyself() && !member.isRestrictedAccess() && member.getStatus() == 10) {
                    return true;
                }
            }
        }
        return false;
    }
}
