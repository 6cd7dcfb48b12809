/*
 * Describes one row of a sectioned list of contacts and binders: item and section kinds, a display
 * title, counts, visibility, expansion, and a load state with its parent row. Several fields are
 * public and set directly by callers rather than through the constructor.
 */
package com.belrazo.binder.ui.vo;

public class ListItem {

    public enum SectionType
    {
        SectionContact,
        SectionBinder
    }

    /**
     * Each constant carries an int that matches its declaration order, from 0 for ItemNone to 9
     * for ItemMaxId; getValue exposes it.
     */
    public enum ItemType
    {
        ItemNone(0),
        ItemContact(1),
        ItemBinder(2),
        ItemBinderFeed(3),
        ItemBinderTodo(4),
        ItemBinderPage(5),
        ItemBinderUser(6),
        ItemBinderSearchRoot(7),
        ItemBinderFile(8),
        ItemMaxId(9);

        private int value;
        ItemType(int v){
            this.value = v;
        }

        public int getValue(){
            return this.value;
        }
    }

    public enum LoadState
    {
        ItemInitial,
        ItemReadyToLoad,
        ItemLoading,
        ItemLoaded
    }

    private int id;
    public ItemType itemType;
    public SectionType sectionType;
    private String title;
    public int position;
    public Object tag;
    public String label;
    private int count;
    private boolean visible;

    private boolean expanded;
    public LoadState loadState;
    public ListItem parent;
    private int sectionCount;

    /**
     * Stores id, title, expanded, sectionCount, count and visible; itemType, sectionType,
     * loadState and parent stay null until callers assign them.
     */
    public ListItem(int id, String title, boolean hasMoreImage, boolean expanded, int sectionCount,  int count,  boolean visible){
        this.id = id;
        this.title = title;
        this.expanded = expanded;
        this.sectionCount = sectionCount;
        this.count = count;
        this.visible = visible;
    }

    public int getIndex() {
        return position;
    }

    /**
     * Setting the index also recalculates expansion: a positive index expands the row, while 0 or
     * a negative index collapses it.
     */
    public void setIndex(int index) {
        this.position = index;
        setExpanded(position > 0);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getId() {
        return id;
    }

    public String getTitle(){
        return this.title;
    }

    public void setExpanded(boolean expended){
        this.expanded = expended;
    }

    public boolean isExpanded(){
        return this.expanded;
    }

    public int getSectionCount(){
        return this.sectionCount;
    }

    public boolean isVisible(){
        return visible;
    }

    public void setSectionCount(int sectionCount){
        this.sectionCount = sectionCount;
    }

    public void setTitle(String title){
        this.title = title;
    }

    public void setVisible(boolean visible){
        this.visible = visible;
    }

    /**
     * With loadState still null, all three load checks return false.
     */
    public boolean isLoaded(){
        return loadState == LoadState.ItemLoaded;
    }

    public boolean isLoading(){
        return loadState == LoadState.ItemLoading;
    }

    public boolean isReadyToLoad(){
        return loadState == LoadState.ItemReadyToLoad;
    }
}
