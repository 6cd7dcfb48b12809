// Stand-in for the QuickAction library's ActionItem (not served): an action id and a title string resource.
package net.londatiga.android;

public class ActionItem {
    private final int actionId;
    private final int title;

    public ActionItem(int actionId, int title) {
        this.actionId = actionId;
        this.title = title;
    }

    public int getActionId() {
        return actionId;
    }

    public int getTitle() {
        return title;
    }

    public int a() {
        return actionId;
    }

    public int b() {
        return title;
    }
}
