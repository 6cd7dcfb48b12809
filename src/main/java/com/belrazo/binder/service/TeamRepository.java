/*
 * Contract for team lookups: subscribeTeams and retrieveTeams report Team2 collections through a
 * Callback, both find methods return a User2 directly, and TeamListener receives added, updated
 * and removed teams as collections.
 */
package com.belrazo.binder.service;

import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.model.entity.User2;

import java.util.Collection;

public interface TeamRepository
{
    void subscribeTeams(Callback<Collection<Team2>> teamRepoCallback);

    void retrieveTeams(Callback<Collection<Team2>> teamRepoCallback);

    User2 findTeam(String binderId);

    User2 findTeamById(String teamId);

    void cleanup();

    public interface TeamListener
    {
        void onTeamsAdded(Collection<Team2> teams);

        void onTeamsUpdated(Collection<Team2> teams);

        void onTeamsRemoved(Collection<Team2> teams);
    }
}
