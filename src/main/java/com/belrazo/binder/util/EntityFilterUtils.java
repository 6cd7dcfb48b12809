/*
 * Copies board members into a new list, keeping their order and dropping those whose user type is
 * 100. The input list is not modified and must be non-null.
 */
package com.belrazo.binder.util;

import com.belrazo.binder.model.entity.BoardMember;

import java.util.ArrayList;
import java.util.List;

public class EntityFilterUtils {
    public static List<BoardMember> filterVisible(List<BoardMember> members) {
        List<BoardMember> result = new ArrayList();

        for (BoardMember member: members) {
            // skip members of user type 100
            if (member.getUserType() == 100) {
                continue;
            }

            result.add(member);
        }

        return result;
    }
}
