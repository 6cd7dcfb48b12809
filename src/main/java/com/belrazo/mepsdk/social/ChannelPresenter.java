/*
 * Drives a screen that starts social channels with other users, checks whether an email or phone
 * number belongs to a member, and reports results to an attached ChannelView. bindModel must run
 * first, because it builds the RelationManager and item repository that the check and create
 * methods use. attachView stores the view and shows the invitation message at once. Successful
 * creation paths end in loadBinder, which fetches the UserBinder for the new binder id and passes
 * it to onBinderLoaded. Each callback reads the view field when it completes, so results that
 * arrive after detachView are dropped; cleanup nulls the RelationManager, after which creation
 * requests do nothing.
 */
package com.belrazo.mepsdk.social;

import android.text.TextUtils;

import com.belrazo.binder.base.Presenter;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.BinderRepository2;
import com.belrazo.binder.service.BoardFeedManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.GroupRepositoryImpl;
import com.belrazo.binder.service.ItemRepository;
import com.belrazo.binder.service.KeyValueEntry;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.RelationManager;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.util.ConversationUtils;
import com.belrazo.core.SessionManager;
import com.belrazo.mepsdk.R;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;

public class ChannelPresenter implements Presenter<ChannelView, Void> {
    /**
     * Created in bindModel and set to null by cleanup; createChannelWithInvitation and the type 0
     * path of createChannelForUser check it for null before use.
     */
    private RelationManager relationManager;
    /**
     * Created in bindModel; both registration checks call it without a null check, so they need
     * bindModel to have run.
     */
    private ItemRepository itemRepository;
    /**
     * Set by attachView and cleared by detachView; each asynchronous callback checks it at
     * completion time rather than capturing it when the request starts.
     */
    private ChannelView view;

    /**
     * Fetches the UserBinder for a binder id that was just created or confirmed, and reports it or
     * the error to the view if one is still attached.
     */
    private void loadBinder(String binderId) {
        InteractorFactory.getInstance().makeUserBindersInteractor().getInviteeById(binderId, new Callback<UserBinder>() {
            @Override
            public void onCompleted(final UserBinder userBinder) {
                if (ChannelPresenter.this.view != null) {
                    ChannelPresenter.this.view.onBinderLoaded(userBinder);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (ChannelPresenter.this.view != null) {
                    ChannelPresenter.this.view.showError(errorCode, message);
                }
            }
        });
    }

    /**
     * Looks up the member keyed by this email. An error is reported as onMemberChecked(null)
     * rather than through showError, so the view gets a null result instead of an error code.
     */
    public void checkEmailRegistered(String email) {
        Log.d("ChannelContract", "checkEmailRegistered(), email={}", email);
        this.itemRepository.fetchByKey(email, new Callback<Stage>() {
            @Override
            public void onCompleted(Stage group) {
                Log.i("ChannelContract", "checkEmailRegistered() onCompleted, bizGroupMember={}", group);
                if (ChannelPresenter.this.view != null) {
                    ChannelPresenter.this.view.onMemberChecked(group);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d("ChannelContract", "checkEmailRegistered() onError, errorCode={}, message={}", errorCode, message);
                if (ChannelPresenter.this.view != null) {
                    ChannelPresenter.this.view.onMemberChecked(null);
                }
            }
        });
    }

    /**
     * Works like checkEmailRegistered, but looks the member up by phone number through
     * fetchByToken and also reports failures as a null member.
     */
    public void checkPhoneNumberRegistered(String phoneNumber) {
        Log.d("ChannelContract", "checkPhoneNumberRegistered(), phoneNumber={}", phoneNumber);
        this.itemRepository.fetchByToken(phoneNumber, new Callback<Stage>() {
            @Override
            public void onCompleted(Stage group) {
                Log.i("ChannelContract", "checkPhoneNumberRegistered() onCompleted, bizGroupMember={}", group);
                if (ChannelPresenter.this.view != null) {
                    ChannelPresenter.this.view.onMemberChecked(group);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.d("ChannelContract", "checkPhoneNumberRegistered() onError, errorCode={}, message={}", errorCode, message);
                if (ChannelPresenter.this.view != null) {
                    ChannelPresenter.this.view.onMemberChecked(null);
                }
            }
        });
    }

    /**
     * The field is read into a local and then nulled, so a second cleanup call does nothing;
     * bindModel must run again before channels can be created.
     */
    @Override
    public void cleanup() {
        RelationManager relationManager = this.relationManager;
        if (relationManager != null) {
            relationManager.cleanup();
            this.relationManager = null;
        }
    }

    /**
     * Shows the value of the first profile tag keyed invitation_message; later tags with the same
     * key are ignored.
     */
    void loadInvitationMessage() {
        String invitationMessage = null;
        List tags = MyProfileInteractorImpl.getInstance().getTags();
        if (tags != null) {
            Iterator it2 = tags.iterator();
            // The loop ends either on the first matching key or when the iterator runs out, in
            // which case invitationMessage stays null.
            while (true) {
                if (it2.hasNext()) {
                    KeyValueEntry keyValueEntry = (KeyValueEntry) it2.next();
                    if ("invitation_message".equals(keyValueEntry.getKey())) {
                        invitationMessage = keyValueEntry.getValue();
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        // no custom message configured: use the default welcome text
        if (TextUtils.isEmpty(invitationMessage)) {
            invitationMessage = BinderSdkController.getLocalizedString(R.string.Welcome_Thank_you_for_accepting_my_invitation);
        }
        // The field is read once, so the null check and the call use the same reference.
        ChannelView channelView = this.view;
        if (channelView != null) {
            channelView.showInvitationMessage(invitationMessage);
        }
    }

    /**
     * Only drops the view reference; requests already sent still complete, and their callbacks
     * skip the view.
     */
    @Override
    public void detachView() {
        this.view = null;
    }

    /**
     * Starts a channel with a known user. When the session's relation cache has a relation for the
     * user's id, type 0 confirms that relation and any other type reuses a matching binder or
     * creates one from the relation's details. Without a cached relation, the channel is created
     * from the User2's own details.
     */
    public void createChannel(final User2 user, final int type, final String message) {
        Log.d("ChannelContract", "createChannel(), userObject={}, type={}", user, type);
        UserRelation relation = SessionManager.getInstance().getBoardRelationCache().findRelation(user.getUserId());
        Log.d("ChannelContract", "createChannel(),userRelation={}", user);
        if (relation != null) {
            if (type == 0) {
                // On success, the returned id is wrapped in a Binder2 so a BoardFeedManager can
                // rename the binder to the message. The rename result is only logged, and
                // loadBinder runs right away without waiting for it.
                this.relationManager.confirmRelation(relation, false, new Callback<String>() {
                    @Override
                    public void onCompleted(String binderId) {
                        BinderRepository2 boardFeedManager = new BoardFeedManager();
                        Binder2 binder = new Binder2();
                        binder.setObjectId(binderId);
                        boardFeedManager.setBinderListener(binder, null);
                        if (!TextUtils.isEmpty(message)) {
                            boardFeedManager.renameBinder(message, null, new Callback<Void>() {
                                @Override
                                public void onCompleted(Void voidR) {
                                    Log.i("ChannelContract", "forwardTextMessage: success");
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e("ChannelContract", "forwardTextMessage: errorCode={}, message={}", errorCode, message);
                                }
                            });
                        }
                        ChannelPresenter.this.loadBinder(binderId);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (ChannelPresenter.this.view != null) {
                            ChannelPresenter.this.view.showError(errorCode, message);
                        }
                    }
                });
                return;
            }
            // For non-zero types, a binder that already matches the owner, social type and peer is
            // shown directly, so no second channel is created.
            final UserBinder findExistingBinder = findExistingBinder(relation, type);
            Log.d("ChannelContract", "createChannel(), userBinder={}", findExistingBinder);
            if (findExistingBinder == null) {
                UserRelation userRelation = relation;
                // Contact details come from the cached relation, not from the User2 argument.
                createChannelWithInvitation(userRelation.getEmail(), userRelation.getFirstName(), userRelation.getLastName(), userRelation.getPhoneNumber(), userRelation.getUserId(), type, new Callback<String>() {
                    @Override
                    public void onCompleted(String binderId) {
                        ChannelPresenter.this.loadBinder(binderId);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (ChannelPresenter.this.view != null) {
                            ChannelPresenter.this.view.showError(errorCode, message);
                        }
                    }
                });
                return;
            }
            // If no view is attached, the binder that was found is dropped without any callback.
            ChannelView channelView = this.view;
            if (channelView != null) {
                channelView.onBinderLoaded(findExistingBinder);
                return;
            }
            return;
        }
        createChannelWithInvitation(user.getEmail(), user.getFirstName(), user.getLastName(), user.getPhoneNumber(), user.getUserId(), type, new Callback<String>() {
            @Override
            public void onCompleted(String binderId) {
                ChannelPresenter.this.loadBinder(binderId);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (ChannelPresenter.this.view != null) {
                    ChannelPresenter.this.view.showError(errorCode, message);
                }
            }
        });
    }

    /**
     * Returns the first cached board that is a social private chat owned by the current user, has
     * the requested social type, and whose peer has the relation's user id; otherwise returns
     * null. For example, with type 1 and peer id u7, a type 2 board whose peer is u7 is skipped.
     */
    private UserBinder findExistingBinder(UserRelation userRelation, int type) {
        Iterator it2 = SessionManager.getInstance().getBoardRelationCache().getBoards().iterator();
        while (it2.hasNext()) {
            UserBinder userBinder = (UserBinder) it2.next();
            User2 findPrivateChatPeer = ConversationUtils.findPrivateChatPeer(userBinder);
            // The peer null check comes first, so getUserId is never called on a null peer;
            // TextUtils.equals also counts two null ids as equal.
            if (findPrivateChatPeer != null && ConversationUtils.isSocialChat(userBinder) && userBinder.getOwner().isMyself() && userBinder.getSocialType() == type && TextUtils.equals(findPrivateChatPeer.getUserId(), userRelation.getUserId())) {
                return userBinder;
            }
        }
        return null;
    }

    /**
     * Starts a channel for someone known only by contact details. For type 0 it creates a relation
     * from the details, then confirms it as createChannel does. Other types go straight to
     * createChannelWithInvitation with a null user id. If type is 0 and there is no
     * RelationManager, the call returns and the view gets no callback.
     */
    public void createChannelForUser(String firstName, String lastName, String email, String phoneNumber, int type, final String message) {
        Log.d("ChannelContract", "createChannel(). firstName={}, lastName={}, email={}, phoneNum={}, type={}, msg={}", firstName, lastName, email, phoneNumber, type, message);
        if (type == 0) {
            if (this.relationManager != null) {
                Callback<UserRelation> callback = new Callback<UserRelation>() {
                    @Override
                    public void onCompleted(UserRelation userRelation) {
                        // A null relation is reported to the view as an error.
                        if (userRelation == null) {
                            if (ChannelPresenter.this.view != null) {
                                ChannelPresenter.this.view.showError(0, null);
                            }
                        } else {
                            // Confirmation repeats the type 0 branch of createChannel: rename the
                            // binder to the message if one is given, then load it.
                            ChannelPresenter.this.relationManager.confirmRelation(userRelation, false, new Callback<String>() {
                                @Override
                                public void onCompleted(String binderId) {
                                    BinderRepository2 boardFeedManager = new BoardFeedManager();
                                    Binder2 binder = new Binder2();
                                    binder.setObjectId(binderId);
                                    boardFeedManager.setBinderListener(binder, null);
                                    if (!TextUtils.isEmpty(message)) {
                                        boardFeedManager.renameBinder(message, null, new Callback<Void>() {
                                            @Override
                                            public void onCompleted(Void voidR) {
                                                Log.i("ChannelContract", "forwardTextMessage: success");
                                            }

                                            @Override
                                            public void onError(int errorCode, String message) {
                                                Log.e("ChannelContract", "forwardTextMessage: errorCode={}, message={}", errorCode, message);
                                            }
                                        });
                                    }
                                    ChannelPresenter.this.loadBinder(binderId);
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    if (ChannelPresenter.this.view != null) {
                                        ChannelPresenter.this.view.showError(errorCode, message);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        if (ChannelPresenter.this.view != null) {
                            ChannelPresenter.this.view.showError(errorCode, message);
                        }
                    }
                };
                // The fourth argument is passed as an empty string; the details and the callback
                // above come from this method's parameters.
                this.relationManager.createRelation(firstName, lastName, email, "", phoneNumber, callback);
                return;
            }
            return;
        }
        // No user id exists for this person, so null is passed and the relation service works from
        // the email, names and phone number.
        createChannelWithInvitation(email, firstName, lastName, phoneNumber, null, type, new Callback<String>() {
            @Override
            public void onCompleted(String binderId) {
                ChannelPresenter.this.loadBinder(binderId);
            }

            @Override
            public void onError(int errorCode, String message) {
                if (ChannelPresenter.this.view != null) {
                    ChannelPresenter.this.view.showError(errorCode, message);
                }
            }
        });
    }

    /**
     * When the RelationManager is absent, the request is skipped and the callback is never
     * invoked, so the view receives neither a binder nor an error.
     */
    private void createChannelWithInvitation(String email, String firstName, String lastName, String phoneNumber, String userId, int type, Callback<String> callback) {
        RelationManager relationManager = this.relationManager;
        if (relationManager != null) {
            relationManager.createSocialConnectionWithChannel(email, firstName, lastName, phoneNumber, userId, type, callback);
        }
    }

    /**
     * Builds new collaborators on every call and registers the SDK instance with the
     * RelationManager; the check and create methods use these fields.
     */
    @Override
    public void bindModel(Void voidR) {
        this.relationManager = new RelationManager();
        this.itemRepository = new GroupRepositoryImpl();
        this.relationManager.setSdkListener(SdkHolder.getSdk(), null);
    }

    /**
     * The view must be ready to display text as soon as it is attached, because the invitation
     * message is loaded and shown immediately.
     */
    @Override
    public void attachView(ChannelView channelView) {
        this.view = channelView;
        loadInvitationMessage();
    }
}
