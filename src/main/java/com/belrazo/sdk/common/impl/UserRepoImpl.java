/*
 * Exposes the user's contacts and teams as SDK model lists by wrapping two interactors that the
 * constructor gets from InteractorFactory. Each getter starts an asynchronous fetch and wraps
 * every returned entity in an SDK implementation, BasicUser into UserImpl and Team2 into TeamImpl.
 * The resulting list goes to the caller's ApiCallback, and failures pass through ErrorCodeUtils
 * first. cleanup nulls both interactors, so the getters may only be called before it.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.binder.service.TeamRepository;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CategoryRepository;
import com.belrazo.binder.model.entity.BasicUser;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UserRepoImpl implements UserRepo {
    private static final String logTag = UserRepoImpl.class.getSimpleName();

    /**
     * Set in the constructor and cleared by cleanup; getUserList uses it without a null check.
     */
    private CategoryRepository contactsInteractor;
    private TeamRepository teamsInteractor;

    /**
     * The contacts interactor is registered as a listener right after it is created; the teams
     * interactor gets no registration here.
     */
    public UserRepoImpl() {
        contactsInteractor = InteractorFactory.getInstance().makeUserContactsInteractor();
        contactsInteractor.registerListener(SdkHolder.getSdk(), null);

        teamsInteractor = InteractorFactory.getInstance().makeUserTeamsInteractor();
    }

    @Override
    public void cleanup() {
        // The null checks make a second cleanup call do nothing.
        if (contactsInteractor != null) {
            contactsInteractor.cleanup();
            contactsInteractor = null;
        }
        if (teamsInteractor != null) {
            teamsInteractor.cleanup();
            teamsInteractor = null;
        }
    }

    @Override
    public void getTeamList(final ApiCallback<List<Team>> apiCallback) {
        Log.i(logTag, "getTeamList() called with: apiCallback = {}", apiCallback);
        // Results arrive through the Callback, so getTeamList returns before any team is
        // delivered.
        teamsInteractor.retrieveTeams(new Callback<Collection<Team2>>() {
            @Override
            public void onCompleted(Collection<Team2> teamList) {
                Log.i(logTag, "getTeamList: onCompleted with User size = {}", teamList.size());
                // The output list keeps the iteration order of the interactor's collection; an
                // empty collection still yields an empty list passed to onCompleted.
                List<Team> teams = new ArrayList<>();
                for (Team2 t : teamList) {
                    TeamImpl teamImpl = new TeamImpl(t);
                    teams.add(teamImpl);
                }
                apiCallback.onCompleted(teams);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "getUserList: onError() called with: errCode = {}, errMsg = {}",
                        errorCode, errorMessage);
                // The interactor's message is only logged; the caller gets a message derived from
                // the converted code, so raw errors that map to the same SDK code reach the caller
                // with the same text.
                int convertedErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String convertedErrMsg =
                        ErrorCodeUtils.convertToSDKErrorMessage(convertedErrorCode);
                apiCallback.onError(convertedErrorCode, convertedErrMsg);
            }
        });

    }

    @Override
    public void getUserList(final ApiCallback<List<User>> apiCallback) {
        Log.i(logTag, "getUserList() called with: apiCallback = {}", apiCallback);
        // Same flow as getTeamList: each BasicUser becomes one UserImpl, in the collection's
        // order, and errors use the same two-step conversion.
        contactsInteractor.listCategories(new Callback<Collection<BasicUser>>() {
            @Override
            public void onCompleted(Collection<BasicUser> userList) {
                Log.i(logTag, "getUserList: onCompleted with User size = {}", userList.size());
                List<User> users = new ArrayList<>();
                for (BasicUser u : userList) {
                    UserImpl userImpl = new UserImpl(u);
                    users.add(userImpl);
                }
                apiCallback.onCompleted(users);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "getUserList: onError() called with: errCode = {}, errMsg = {}",
                        errorCode, errorMessage);
                int convertedErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String convertedErrMsg =
                        ErrorCodeUtils.convertToSDKErrorMessage(convertedErrorCode);
                apiCallback.onError(convertedErrorCode, convertedErrMsg);
            }
        });
    }
}
