package com.belrazo.binder.ui.util;

import com.belrazo.binder.core.adapter.MentionAdapter;
import com.belrazo.binder.model.entity.User2;

import java.util.ArrayList;
import java.util.List;

/**
 * The members a text can mention: fills the mention adapters and finds which members a text
 * mentions as "@name".
 */
public class MemberListHelper {

    /**
     * The members whose "@name" is in the text, in list order.
     */
    private static List<Object> mentioned(String text, List<?> members) {
        List<Object> result = new ArrayList<>();
        if (text == null || members == null) {
            return result;
        }
        for (Object member : members) {
            String name = MentionAdapter.getName(member);
            if (!name.isEmpty() && text.contains("@" + name)) {
                result.add(member);
            }
        }
        return result;
    }

    /**
     * The user ids of the members the text mentions.
     */
    public static List<String> extractMentions(String text, List<?> members) {
        List<String> ids = new ArrayList<>();
        for (Object member : mentioned(text, members)) {
            if (member instanceof User2) {
                String id = ((User2) member).getUserId();
                if (id != null && !ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    public static List<String> findMentions(String text, List<?> members) {
        return extractMentions(text, members);
    }

    public static List<String> parseMentions(String text, List<?> members) {
        return extractMentions(text, members);
    }

    public static List<String> getMentionedMemberNames(String text, List<?> members) {
        List<String> names = new ArrayList<>();
        for (Object member : mentioned(text, members)) {
            names.add(MentionAdapter.getName(member));
        }
        return names;
    }

    /**
     * Replaces the adapter's members with the given ones.
     */
    @SuppressWarnings("unchecked")
    public static void setBoardMembers(MentionAdapter adapter, List<?> members) {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        if (members != null) {
            for (Object member : members) {
                adapter.addMember(member);
            }
        }
    }

    public static void setBinderMembers(MentionAdapter adapter, List<?> members) {
        setBoardMembers(adapter, members);
    }

    public static void reloadBinderMembers(MentionAdapter adapter, List<?> members) {
        setBoardMembers(adapter, members);
    }

    /**
     * Adds the bots to the members that can be mentioned.
     */
    @SuppressWarnings("unchecked")
    public static void updateBots(MentionAdapter adapter, List<?> bots) {
        if (adapter == null || bots == null) {
            return;
        }
        for (Object bot : bots) {
            adapter.addMember(bot);
        }
    }
}
