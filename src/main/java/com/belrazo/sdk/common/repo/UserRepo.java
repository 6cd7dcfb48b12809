package com.belrazo.sdk.common.repo;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.Team;
import com.belrazo.sdk.common.model.User;
import java.util.List;

/**
 * The users and teams the signed-in user works with.
 */
public interface UserRepo {

    void cleanup();

    void getTeamList(ApiCallback<List<Team>> apiCallback);

    void getUserList(ApiCallback<List<User>> apiCallback);
}
