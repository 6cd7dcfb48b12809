/*
 * Shows one page's elements and position comments in a SignatureView, and sends edits made in that
 * view to a CommentService backed by a PageRepository. setPageEntity must run first, because it
 * creates and subscribes the service that setData, the annotation methods and cleanup all use.
 * setData then attaches the view and loads the page's elements and comments. Repository events
 * arrive through the onPageElements* and onComments* methods, which keep the elements and
 * elementSvgTags maps in step and pass the changes on to the view. Create, update and remove
 * requests branch on whether the level is a quality level and on the AnnotationStyle mode, and
 * their failures go to handleError.
 */
package com.belrazo.binder.c.q.signature;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrazo.binder.c.sign.SignatureUtils;
import com.belrazo.binder.model.entity.CommentPosition;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.PageElement;
import com.belrazo.binder.model.entity.SignatureField;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.service.CommentService;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.PageRepository;
import com.belrazo.binder.ui.annotation.model.AnnotationStyle;
import com.belrazo.binder.util.CollectionUtils;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class PageElementPresenter implements ImagePageControl, CommentService.CommentServiceCallback {
    /**
     * The tag is package-visible, so the log lines from SignCallback and UploadCallback carry the
     * same tag as this presenter.
     */
    static final String TAG = ImagePageControl.class.getSimpleName();

    /**
     * Cache of the page's elements, keyed by element id. setData and onPageElementsCreated fill it
     * and onPageElementsDeleted prunes it. createAnnotation, removeAnnotation, fetchAnnotationData
     * and isDownloaded look elements up here by id. cleanup sets it to null, so no method that
     * reads it may run after cleanup.
     */
    private Map<String, PageElement> elements = new HashMap<>();
    /**
     * Last known svg tag for each element id. onPageElementsUpdated compares incoming tags against
     * it to drop updates that change nothing. detachListener does not clear it, unlike elements.
     */
    private Map<String, String> elementSvgTags = new HashMap<>();
    /**
     * Created in setPageEntity. It is package-visible so SignCallback and UploadCallback can send
     * follow-up requests through the presenter.
     */
    CommentService elementService;
    private Page2 page;
    private String imagePath;
    private Context context;
    /**
     * Null before setData and after detachListener, so the asynchronous callbacks check it before
     * use.
     */
    SignatureView view;
    /**
     * Non-null only while view.showSignatures runs inside onPageElementsUpdated. If the view calls
     * isDownloaded during that call, the ids being shown count as downloaded.
     */
    private List<PageElement> pendingUpdates = null;

    /**
     * Requests the full list of position comments and hands it to the view. setData calls it, and
     * so does every comment add, update or delete event, so the view always gets the whole list
     * rather than only the changed items.
     */
    private void subscribeComments() {
        elementService.listPositionComments(new Callback<List<CommentPosition>>() {

            @Override
            public void onCompleted(List<CommentPosition> response) {
                Log.d(TAG, "onCompleted() called with: response = {}", response);
                // The view may have been detached while the request was running.
                if (view != null) {
                    view.setMembers(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeComments - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    /**
     * start and stop do no work. Loading is driven by setPageEntity, setData and prepareMedia.
     */
    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * Releases the service and drops the element cache and the context. The view is left in place,
     * since detachListener clears it. Because the context is gone, isWifiConnected must not be
     * called after this.
     */
    @Override
    public void cleanup() {
        if (elementService != null) {
            elementService.cleanup();
            elementService = null;
        }
        if (elements != null) {
            elements = null;
        }
        context = null;
    }

    /**
     * Reloads the image already stored in imagePath, with the playback flag off. This happens only
     * for page types other than 0 while the annotation mode is 0. Java remainder keeps the sign,
     * so a rotation of 450 gives 90 and a rotation of -90 stays -90.
     */
    @Override
    public void displayPage() {
        if (view != null && page.getPageType() != 0
                && AnnotationStyle.getInstance().getMode() == 0) {
            view.loadSignatureImage(imagePath, (int) (page.getRotate() % 360), page.isVideo(), false);
        }
    }

    /**
     * Needs a context from setContext. When the device reports no Wi-Fi network entry,
     * getNetworkInfo returns null and the method answers false.
     */
    public boolean isWifiConnected() {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null) {
            return wifiNetwork.isConnected();
        }
        return false;
    }


    /**
     * Only the element cache and the view are cleared. The service stays subscribed, so later
     * repository events still update elementSvgTags but nothing is shown.
     */
    @Override
    public void detachListener() {
        elements.clear();
        view = null;
    }

    /**
     * Chooses how to load content by page type. Type 0 only redraws the signatures. Video pages
     * may start playback at once. Any other page fetches its image asynchronously.
     */
    @Override
    public void prepareMedia() {
        if (page.getPageType() == 0) {
            if (view != null) {
                view.refreshSignatures();
            }
        } else  if (page.isVideo()) {
            // Media over 2 MB that is not cached is only loaded right away on Wi-Fi
            if (isWifiConnected() || page.isContentCached()
                        || page.getOriginalResource() == null
                    || page.getOriginalResource().getSize() <= 2097152) {
                // The media plays at once when any one holds: Wi-Fi is connected, the content is
                // cached, there is no original resource, or its size is at most 2097152 bytes. For
                // example, an uncached 3,000,000-byte video off Wi-Fi fails all four. Signing is
                // turned off while the media plays.
                if (view != null) {
                    view.setSigningEnabled(false);
                }
                playMedia();
            } else if (view != null) {
                    // Large uncached media off Wi-Fi does not start playback here and keeps
                    // signing on.
                    view.setSigningEnabled(true);
                }
        } else {
            view.showProgress();

            // The path returned on success is kept in imagePath, so displayPage can reload it
            // later without fetching again.
            page.fetchImage(new EntityBase.EntityCallback() {
                @Override
                public void onCompleted(String contentId, String content) {
                    imagePath = content;
                    if (view != null) {
                        view.loadSignatureImage(imagePath, (int) (page.getRotate() % 360), page.isVideo(), false);
                        view.hideProgress();
                    }

                }

                @Override
                public void onProgress(String s, long transferred, long total) {
                }

                @Override
                public void onError(String contentId, int errorCode, String errorMessage) {
                    Log.e(TAG, "onError() called with: errorCode = [" + errorCode + "], errorMessage = [" + errorMessage + "]");
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Fetches the media and loads it with the playback flag set to true. A null page returns
     * before any work, and fetch errors are not reported.
     */
    @Override
    public void playMedia() {
        if (page == null)
            return;

        if (view != null)
            view.showProgress();

        page.fetchMedia(new EntityBase.EntityCallback() {
            @Override
            public void onCompleted(String contentId, String content) {
                imagePath = content;
                if (view != null) {
                    view.loadSignatureImage(imagePath, (int) (page.getRotate() % 360), page.isVideo(), true);
                    view.hideProgress();
                }
            }

            @Override
            public void onProgress(String s, long transferred, long total) {

            }

            @Override
            public void onError(String contentId, int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Seeds each new element's svg tag, so a later update carrying the same tag is dropped by
     * onPageElementsUpdated. The view receives the created list through removeSignatures.
     */
    @Override
    public void onPageElementsCreated(List<PageElement> created) {
        Log.i(TAG, "onPageElementsCreated called with: elements = {}", created);
        for (PageElement pageElement : created) {
            elements.put(pageElement.getId(), pageElement);
            elementSvgTags.put(pageElement.getId(), pageElement.getSvgTag());
        }
        if (view != null) {
            view.removeSignatures(created);
        }
    }

    /**
     * Each of the three comment events ignores the list it is given and reloads every comment
     * through subscribeComments.
     */
    @Override
    public void onCommentsAdded(List<CommentPosition> added) {
        subscribeComments();
    }

    @Override
    public void onCommentsUpdated(List<CommentPosition> updated) {
        subscribeComments();
    }

    /**
     * Creates a server element for a drawing the view holds under the caller's id. When signing is
     * disabled, the request is refused with code 3000, which makes handleError only clear the
     * selection. Quality levels go through createSignatureElement, with a SignatureCallback
     * carrying this presenter, the id, the current AnnotationStyle entity, the names and the
     * paths. Other levels use createElement; on success the view maps the caller's id to the new
     * element's id and the callback completes with null.
     */
    @Override
    public void updateAnnotation(final String id, String svgPath, int level, List<String> names,
                           List<String> paths, final Callback<Void> callback) {
        Log.d(TAG, "createElement() called with: id = [" + id + "], svgTag = [" + svgPath + "], elementType = [" + level + "], names = [" + names + "], paths = [" + paths + "]");
        if (!view.isSigningEnabled()) {
            handleError(3000, null, callback);
            return;
        }

        if (SignatureUtils.isQualityLevel(level)) {
            final User2 user = AnnotationStyle.getInstance().getEntity();
            AnnotationStyle.getInstance().getEntity();
            elementService.createSignatureElement(svgPath, level, new SignatureCallback(
                    this, id, user, names, svgPath, paths, callback));
        } else {
            elementService.createElement(svgPath, level, names, paths, new Callback<PageElement>() {
                @Override
                public void onCompleted(PageElement response) {
                    Log.i(TAG, "createElement() - onCompleted called with: response = {}", response);
                    if (view != null) {
                        view.updateSignature(id, response.getId());
                    }
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "createElement() - onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    handleError(errorCode, errorMessage, callback);
                }
            });
        }
    }

    /**
     * Must be set before prepareMedia runs on a video page, because that path calls
     * isWifiConnected first.
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Requires setPageEntity first, because it uses elementService. Loaded elements are cached
     * even if the view was detached in the meantime, but the view only receives a non-null,
     * non-empty list.
     */
    @Override
    public void setData(SignatureView imgvCanvas) {
        this.view = imgvCanvas;
        elementService.listElements(new Callback<List<PageElement>>() {
            @Override
            public void onCompleted(List<PageElement> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                if (response != null) {
                    for (PageElement pageElement : response) {
                        elements.put(pageElement.getId(), pageElement);
                        elementSvgTags.put(pageElement.getId(), pageElement.getSvgTag());
                    }
                }
                if (view != null && response != null && !response.isEmpty()) {
                    view.addSignatures(response);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeElements - onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });

        // Comments are requested right after the element request, without waiting for it to
        // finish.
        subscribeComments();
    }

    @Override
    public void onCommentsDeleted(List<CommentPosition> deleted) {
        subscribeComments();
    }

    /**
     * A null page is replaced by an empty Page2 for this presenter's own use, but the repository
     * is attached with the argument as passed. The presenter registers itself as the listener, so
     * once subscribe is called, element and comment events arrive here.
     */
    @Override
    public void setPageEntity(Page2 page) {
        this.page = page;
        if (this.page == null)
            this.page = new Page2();

        this.elementService = new PageRepository();
        this.elementService.attach(page, this);
        this.elementService.subscribe();
    }

    /**
     * An element is passed on when its id is unknown or its tag differs from the stored one. For
     * example, with "a" stored, an incoming "a" is only logged, while an incoming "b" is passed on
     * and replaces "a". The new tag is stored even when no view is attached.
     */
    @Override
    public void onPageElementsUpdated(List<PageElement> updated) {
        Log.i(TAG, "onPageElementsUpdated called with: elements = {}", updated);

        // only pass on elements whose svg tag has changed
        List<PageElement> updates = new ArrayList<>();
        for (PageElement pageElement : updated) {
            if (elementSvgTags.containsKey(pageElement.getId())
                    && elementSvgTags.get(pageElement.getId()).equals(pageElement.getSvgTag())) {
                Log.w(TAG, "onPageElementsUpdated: the element svg tag was not updated {}", pageElement.getId());
            } else {
                updates.add(pageElement);
                elementSvgTags.put(pageElement.getId(), pageElement.getSvgTag());
            }
        }

        // While the view draws these updates, pendingUpdates holds them, so isDownloaded answers
        // true for them during that call.
        if (view != null && !updates.isEmpty()) {
            pendingUpdates = updates;
            view.showSignatures(updates);
            pendingUpdates = null;
        }
    }

    /**
     * Removes each id from both maps, then hands the deleted list to the view through
     * replaceSignatures.
     */
    @Override
    public void onPageElementsDeleted(List<PageElement> deleted) {
        Log.i(TAG, "onPageElementsDeleted called with: elements = {}", deleted);
        for(PageElement pageElement : deleted) {
            elements.remove(pageElement.getId());
            elementSvgTags.remove(pageElement.getId());
        }

        if (view != null) {
            view.replaceSignatures(deleted);
        }
    }

    /**
     * Saves changes to an existing element, looked up in elements by id. Like updateAnnotation, it
     * refuses with code 3000 when signing is disabled. It filters the resource lists, then
     * branches on quality level and AnnotationStyle mode.
     */
    @Override
    public void createAnnotation(final String id, final String svgPath, int level, List<String> names, List<String> paths,
                               final Callback<Void> callback) {
        Log.i(TAG, "updateElement() called with: id = {}, svgTag = {}, elementType = {}, names = {}, paths = {}",
                id, svgPath, level, names, paths);
        if (!view.isSigningEnabled()) {
            handleError(3000, null, callback);
            return;
        }

        // Remove those unnecessary resources from original paths
        List<String> new_names = new ArrayList<>();
        // A path containing "binder.data" is kept only if it also contains the current session
        // token; any other path is kept. Names are copied by the same index, so names must be at
        // least as long as paths. If either list is null or empty, both filtered lists stay empty.
        // For example, a binder.data path without the token followed by a local path keeps only
        // the local path and names[1].
        List<String> new_paths = new ArrayList<>();
        if (paths != null && !paths.isEmpty() && names != null && !names.isEmpty()) {
            ListIterator<String> listIterator = paths.listIterator();
            int index = 0;
            while(listIterator.hasNext()) {
                index = listIterator.nextIndex();
                String path = listIterator.next();
                if (path.contains("binder.data")) {
                    if (path.contains(SdkHolder.getSdk().getSessionToken())) {
                        new_paths.add(path);
                        new_names.add(names.get(index));
                    }
                } else {
                    new_paths.add(path);
                    new_names.add(names.get(index));
                }
            }
        }
        Log.i(TAG, "After remove unnecessary resources: updateElement called with: id = {}, svgTag = {}, names = {}, paths = {}",
                id, svgPath, new_names, new_paths);

        // Mode 1 updates the signature element with the filtered lists. Modes 2 and 4 build a
        // linked SignatureField, set its signed flag from the style's option for this id, and sign
        // it offline (mode 2) or through signElement (mode 4). Any other mode sends no request and
        // does not call the callback.
        if (SignatureUtils.isQualityLevel(level)) {
            if (AnnotationStyle.getInstance().getMode() == 1) {
                elementService.updateSignatureElement(elements.get(id), svgPath, new_names, new_paths, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "updateSignatureElement() - onCompleted called with: response = {}", response);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "updateSignatureElement() - onError called with: errorCode = {}, message = {}",
                                errorCode, errorMessage);
                        handleError(errorCode, errorMessage, callback);
                    }
                });
            } else if (AnnotationStyle.getInstance().getMode() == 2) {
                final SignatureField signatureField = elements.get(id).createLinkedEntity();
                signatureField.setSignedFlag(AnnotationStyle.getInstance().hasBoolOption(id));
                // Modes 2 and 4 use the unfiltered lists and only their first name and path. When
                // a resource is given, success removes the field's entry from the view; without
                // one, the view is left as it is.
                if (names != null && names.size() > 0) {
                    elementService.signElementOffline(signatureField, svgPath, names.get(0),
                            paths.get(0), new Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}",
                                             response);
                                    if (view != null) {
                                        view.removeSignature(signatureField.getId());
                                    }
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}",
                                            errorCode, errorMessage);
                                    handleError(errorCode, errorMessage, callback);
                                }
                            });
                } else {
                    elementService.signElementOffline(signatureField, svgPath, null, null, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                            if (callback != null)
                                callback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                            handleError(errorCode, errorMessage, callback);
                        }
                    });
                }

            } else if (AnnotationStyle.getInstance().getMode() == 4) {
                // Same steps as mode 2, but through signElement instead of signElementOffline.
                final SignatureField signatureField = elements.get(id).createLinkedEntity();
                signatureField.setSignedFlag(AnnotationStyle.getInstance().hasBoolOption(id));
                if (names != null && names.size() > 0) {
                    elementService.signElement(signatureField, svgPath, names.get(0), paths.get(0), new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                            if (view != null) {
                                view.removeSignature(signatureField.getId());
                            }
                            if (callback != null)
                                callback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                            handleError(errorCode, errorMessage, callback);
                        }
                    });
                } else {
                    elementService.signElement(signatureField, svgPath, null, null, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "signElement - onCompleted() called with: response = {}", response);
                            if (callback != null)
                                callback.onCompleted(null);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "signElement - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                            handleError(errorCode, errorMessage, callback);
                        }
                    });
                }
            }
        } else {
            // Non-quality levels update the cached element with the filtered names and paths, and
            // only complete or fail the callback.
            elementService.updateElement(elements.get(id), svgPath, new_names, new_paths, new Callback<PageElement>() {
                @Override
                public void onCompleted(PageElement response) {
                    Log.i(TAG, "updateElement() - onCompleted called with: response = {}", response);
                    if (callback != null)
                        callback.onCompleted(null);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "updateElement() - onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    handleError(errorCode, errorMessage, callback);
                }
            });
        }
    }

    /**
     * Wraps one element in a single-entry list for deleteSignatureElements. On success it gives
     * the element back to the view through addSignature, then completes the callback.
     */
    private void deleteSignatureElements3(final PageElement element, final Callback<Void> callback) {
        List<PageElement> delete = new ArrayList<>(1);
        delete.add(element);
        elementService.deleteSignatureElements(delete, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteSignatureElements() - onCompleted called with: response = {}", response);
                if (view != null) {
                    view.addSignature(element);
                }
                if (callback != null) {
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteSignatureElements() - onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                handleError(errorCode, errorMessage, callback);
            }
        });
    }

    /**
     * Only ids present in the cache are handled; for any other id no request is made and the
     * callback is not called. In mode 1, a quality-level element is unassigned first, and deletion
     * follows only after the unassign succeeds. Other modes delete it directly. Non-quality
     * elements go through deleteElement.
     */
    @Override
    public void removeAnnotation(final String id, int elementType, final Callback<Void> callback) {
        Log.i(TAG, "deleteElement() called with: id = {}, elementType = {}", id, elementType);
        if (!view.isSigningEnabled()) {
            handleError(3000, null, callback);
            return;
        }

        if (elements.containsKey(id)) {
            if (SignatureUtils.isQualityLevel(elementType)) {
                if (AnnotationStyle.getInstance().getMode() == 1) {
                    elementService.unassignSignatureElement(elements.get(id), new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "unassignSignatureElement - onCompleted() called with: response = {}", response);
                            deleteSignatureElements3(elements.get(id), callback);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "unassignSignatureElement - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                            handleError(errorCode, errorMessage, callback);
                        }
                    });
                } else {
                    deleteSignatureElements3(elements.get(id), callback);
                }
            } else {
                elementService.deleteElement(elements.get(id), new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "deleteElement() - onCompleted called with: response = {}", response);
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "deleteElement() - onError called with: errorCode = {}, message = {}", errorCode, errorMessage);
                        handleError(errorCode, errorMessage, callback);
                    }
                });
            }
        }

    }

    /**
     * The id must be in the cache and callback must be non-null. Both result and error are
     * forwarded as received, without handleError, so a failure does not reset the view.
     */
    @Override
    public void fetchAnnotationData(String id, String path, final Callback<String> callback) {
        Log.d(TAG, "fetchResourcePath() called with: id = [" + id + "], name = [" + path + "]");
        PageElement element = elements.get(id);
        element.fetchResourcePath(path, new Callback<String>() {
            @Override
            public void onCompleted(String response) {
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "fetchResourcePath: onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    /**
     * Checks run in this order: signing disabled gives false; an id in pendingUpdates, compared
     * ignoring case, gives true; an id not in the cache gives true; a quality-level element gives
     * true. Otherwise the answer is false only when the creator is known and is not the current
     * user. For example, a plain annotation created by another user gives false.
     */
    @Override
    public boolean isDownloaded(String id) {
        if (!view.isSigningEnabled()) {
            return false;
        }

        if (!CollectionUtils.isEmpty(pendingUpdates)) {
            for (PageElement pageElement : pendingUpdates) {
                if (id.equalsIgnoreCase(pageElement.getId()))
                    return true;
            }
        }
        PageElement element = elements.get(id);
        if (element == null) {
            return true;
        } else if (SignatureUtils.isQualityLevel(element.getSvgTagType())) {
            return true;
        } else {
            User2 elementCreator = element.getCreator();
            if (elementCreator != null && !elementCreator.isMyself()) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Code 3000, from the signing-disabled checks, only clears the selection; any other code
     * clears the signatures. The callback is told only while a view is attached, so with no view
     * the error is dropped. Package-visible so SignCallback and UploadCallback can use it.
     */
    void handleError(int errorCode, String errorMessage, Callback<Void> callback) {
        if (view != null) {
            if (errorCode == 3000) {
                view.clearSelection();
            } else {
                view.clearSignatures();
            }
            if (callback != null) {
                callback.onError(errorCode, errorMessage);
            }
        }
    }
}
