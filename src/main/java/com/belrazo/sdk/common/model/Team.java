package com.belrazo.sdk.common.model;

import android.os.Parcelable;
import com.belrazo.sdk.common.model.User;
import java.util.List;

/**
 * A team: its name, owner and members.
 */
public interface Team extends Parcelable {

    List<User> getMembers();

    User getOwner();

    String getTeamId();

    String getTeamName();
}
