/*
 * Wraps a user, board member, section, stage or contact entry (ItemDetail or LabeledSelection) as
 * a selectable contact row. Static from* factories build an instance for each entity type, derive
 * a one-character index title from its name and pass it, together with a fixed order number, to
 * setters. Instance getters branch on the entity's runtime type to give the name, email, alias and
 * ids. Parceling writes the entity inside a wrapper chosen by its type, and CREATOR unwraps it and
 * sends it back through the matching factory.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.AudioComponentEntity;
import com.belrazo.binder.model.entity.BoardMember;
import com.belrazo.binder.model.entity.Section;
import com.belrazo.binder.model.entity.Stage;
import com.belrazo.binder.model.entity.User2;
import com.belrazo.binder.model.entity.Team2;
import com.belrazo.binder.ui.util.NameUtils;

import org.parceler.Parcels;

public class ContactInfo<T> implements Cloneable, Parcelable {
    /**
     * Most getters below test this object's runtime type. A type they do not handle gives an empty
     * string or null.
     */
    private T entity;
    /**
     * The selection flag lives only in memory. writeToParcel does not write it, so an unparceled
     * copy starts unselected.
     */
    private boolean selected;
    /**
     * Filled lazily by getDisplayName. Null means it has not been computed yet.
     */
    private String displayName;

    public ContactInfo(T entity) {
        setEntity(entity);
    }


    public static ContactInfo<User2> fromUser(User2 user) {
        ContactInfo<User2> contactInfo = new ContactInfo<>(user);
        String sName = user.getName();

        if (TextUtils.isEmpty(sName)) {
            sName = user.getEmail();
        }

        if (TextUtils.isEmpty(sName)) {
            contactInfo.setSectionTitle("#");
        } else {
            // substring(0, 1) cannot fail here because the empty case was handled just above.
            String sf = sName.substring(0, 1).toUpperCase();
            if (sf.matches("[A-Z]")) {
                contactInfo.setSectionTitle(sf.toUpperCase());
            } else if (sf.matches("[\u4e00-\u9fa5]+")) {
                contactInfo.setSectionTitle(NameUtils.toSectionTitle(sf));
            } else {
                contactInfo.setSectionTitle("#");
            }
        }
        contactInfo.setSortOrder(3);
        return contactInfo;
    }

    public static ContactInfo<User2> fromBoardMember(BoardMember member) {
        // A BoardMember is a User2, so it takes the same title rule and order value 3 as a plain
        // user.
        return fromUser(member);
    }

    /**
     * The key an avatar of the member is cached under: its unique id.
     */
    public static String getContactKey(BoardMember member) {
        // A null member yields null instead of throwing.
        return member == null ? null : member.getUniqueId();
    }

    /**
     * The title is the section's order number as text, so order 7 gives "7". No name is consulted.
     */
    public static ContactInfo<Section> fromMember(Section section) {
        ContactInfo<Section> contactInfo = new ContactInfo<>(section);
        contactInfo.setSectionTitle("");
        contactInfo.setSortOrder(5);

        contactInfo.setSectionTitle(String.valueOf(section.getOrderNumber()));

        return contactInfo;
    }

    /**
     * Uses the same first-letter rule as fromUser but on the stage name, with no email fallback.
     * It also passes the stage's order number as the weight.
     */
    public static ContactInfo<Stage> fromGroup(Stage group) {
        ContactInfo<Stage> contactInfo = new ContactInfo<>(group);
        String sName = group.getName();

        if (TextUtils.isEmpty(sName)) {
            contactInfo.setSectionTitle("#");
        } else {
            String sf = sName.substring(0, 1).toUpperCase();
            if (sf.matches("[A-Z]")) {
                contactInfo.setSectionTitle(sf.toUpperCase());
            } else if (sf.matches("[\u4e00-\u9fa5]+")) {
                contactInfo.setSectionTitle(NameUtils.toSectionTitle(sf));
            } else {
                contactInfo.setSectionTitle("#");
            }
        }

        contactInfo.setSortOrder(4);
        contactInfo.setWeight(group.getOrderNumber());
        return contactInfo;
    }

    /**
     * The entry's key stands in for the name in the first-letter rule. The order value is 1.
     */
    public static ContactInfo<ItemDetail> fromLocalContact(ItemDetail contact) {
        ContactInfo<ItemDetail> contactInfo = new ContactInfo<>(contact);
        String sName = contact.getKey();

        if (TextUtils.isEmpty(sName)) {
            contactInfo.setSectionTitle("#");
        } else {
            String sf = sName.substring(0, 1).toUpperCase();
            if (sf.matches("[A-Z]")) {
                contactInfo.setSectionTitle(sf.toUpperCase());
            } else if (sf.matches("[\u4e00-\u9fa5]+")) {
                contactInfo.setSectionTitle(NameUtils.toSectionTitle(sf));
            } else {
                contactInfo.setSectionTitle("#");
            }
        }

        contactInfo.setSortOrder(1);
        return contactInfo;
    }

    /**
     * Same rule as fromLocalContact, applied to the key, but with order value 2.
     */
    public static ContactInfo<LabeledSelection> fromGoogleContact(LabeledSelection contact) {
        ContactInfo<LabeledSelection> contactInfo = new ContactInfo<>(contact);
        String sName = contact.getKey();

        if (TextUtils.isEmpty(sName)) {
            contactInfo.setSectionTitle("#");
        } else {
            String sf = sName.substring(0, 1).toUpperCase();
            if (sf.matches("[A-Z]")) {
                contactInfo.setSectionTitle(sf.toUpperCase());
            } else if (sf.matches("[\u4e00-\u9fa5]+")) {
                contactInfo.setSectionTitle(NameUtils.toSectionTitle(sf));
            } else {
                contactInfo.setSectionTitle("#");
            }
        }

        contactInfo.setSortOrder(2);
        return contactInfo;
    }

    public static String combineNames(String sFirstName, String sLastName) {
        return NameUtils.formatFullName(sFirstName, sLastName);
    }

    /**
     * If the first and last names are both empty, the email is passed as the first name with a
     * null last name. Otherwise both parts are passed as they are, even if one of them is empty. A
     * null entity gives null.
     */
    public static String buildDisplayName(User2 entity) {
        if (entity == null) {
            return null;
        }

        String sFirstName = entity.getFirstName();
        String sLastName = entity.getLastName();

        if (TextUtils.isEmpty(sFirstName) && TextUtils.isEmpty(sLastName)) {
            return ContactInfo.combineNames(entity.getEmail(),
                    null);
        } else {
            return ContactInfo.combineNames(sFirstName,
                    sLastName);
        }
    }

    /**
     * Falls back in three steps: first and last name, then the single name field, then the email.
     * For example, empty first and last names with the name "Ops" call combineNames("Ops", null).
     */
    public static String buildContactName(AudioComponentEntity entity) {
        if (entity == null) {
            return null;
        }

        String sFirstName = entity.getFirstName();
        String sLastName = entity.getLastName();
        String sName = entity.getName();

        if (TextUtils.isEmpty(sFirstName) && TextUtils.isEmpty(sLastName)) {
            if (TextUtils.isEmpty(sName)) {
                return ContactInfo.combineNames(entity.getEmail(),
                        null);
            } else {
                return ContactInfo.combineNames(sName,
                        null);
            }
        } else {
            return ContactInfo.combineNames(sFirstName,
                    sLastName);
        }
    }

    @Override
    public Object clone() {
        ContactInfo<T> info = null;
        try {
            info = (ContactInfo<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Returns the entity only when it is a User2, which includes a BoardMember. Otherwise it
     * returns null.
     */
    public User2 getUser() {
        if(entity instanceof User2)
            return (User2)entity;
        else
            return null;
    }

    /**
     * The internal-BoardMember test must come before the User2 test, because a BoardMember is
     * itself a User2. A BoardMember that is not internal falls through to the User2 branch and
     * yields its user id.
     */
    public String getTeamId()
    {
        // An internal BoardMember yields its group's team id. A User2 yields its user id, not a
        // team id.
        if(null == entity)
            return null;
        else if(entity instanceof BoardMember && ((BoardMember)entity).isInternalType())
            return ((BoardMember)entity).getGroup().getTeamId();
        else if(entity instanceof User2)
            return ((User2)entity).getUserId();
        else if(entity instanceof Team2)
            return ((Team2)entity).getTeamId();
        else
            return null;
    }

    public T getEntity() {
        return entity;
    }

    /**
     * Any entity that is not a User2, including a null one, gives false.
     */
    public boolean isMyself() {
        if (entity instanceof User2) {
            return ((User2) entity).isMyself();
        }
        return false;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSectionTitle(String sTitle){}
    public void setSortOrder(int nSoftOrder){}
    public void setWeight(float weight){}

    public void setEntity(T entity) {
        this.entity = entity;
    }

    /**
     * Computes the name once and returns the cached string afterwards. A null entity caches "". A
     * User2 is named through NameUtils, a Team2 or Section by its name, an ItemDetail or
     * LabeledSelection by its key, and any other type by toString.
     */
    public String getDisplayName() {
        if(displayName != null){
            return displayName;
        }
        if(entity == null){
            displayName = "";
            return displayName;
        }
        if(entity instanceof User2){
            displayName = NameUtils.getDisplayName((User2)entity);
        }else if(entity instanceof Team2){
            displayName = ((Team2)entity).getName();
        }else if(entity instanceof Section){
            displayName = ((Section)entity).getName();
        }else if(entity instanceof ItemDetail){
            displayName = ((ItemDetail)entity).getKey();
        }else if(entity instanceof LabeledSelection){
            displayName = ((LabeledSelection)entity).getKey();
        }else{
            displayName = entity.toString();
        }
        return displayName;
    }

    /**
     * A User2 gives its phone number and an ItemDetail its description. Every other type gives "".
     */
    public String getAlias() {
        if (entity instanceof User2) {
            return ((User2) entity).getPhoneNumber();
        }else if(entity instanceof ItemDetail){
            return ((ItemDetail)entity).getDescription();
        }
        return "";
    }

    /**
     * A contact entry's label plays the role of the email. Types without a branch give "".
     */
    public String getEmail() {
        if (entity instanceof User2) {
            return ((User2) entity).getEmail();
        }else if(entity instanceof ItemDetail){
            return ((ItemDetail)entity).getLabel();
        }else if(entity instanceof LabeledSelection){
            return ((LabeledSelection)entity).getLabel();
        }
        return "";
    }

    /**
     * Only a User2 carries an org id. Every other entity gives null.
     */
    public String getOrgId() {
        if (entity instanceof User2) {
            return ((User2) entity).getOrgId();
        }
        return null;
    }

    public String getUniqueId() {
        if (entity instanceof User2) {
            return ((User2) entity).getUniqueId();
        }else{
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if(entity instanceof Section) {
            SearchVO sectionVO = new SearchVO();
            sectionVO.setSection((Section) entity);
            parcel.writeParcelable(Parcels.wrap(sectionVO), i);
        }else if(entity instanceof Stage){
            ImageVO groupVO = new ImageVO();
            groupVO.setStage((Stage) entity);
            parcel.writeParcelable(Parcels.wrap(groupVO), i);
        }else if(entity instanceof User2){
            MemberVO memberVO = new MemberVO();
            memberVO.setUser((User2) entity);
            parcel.writeParcelable(Parcels.wrap(memberVO), i);
        }else if(entity instanceof LabeledSelection){
            parcel.writeParcelable(Parcels.wrap(entity), i);
        }else if(entity instanceof ItemDetail){
            parcel.writeParcelable(Parcels.wrap(entity), i);
        }
    }

    public static final Parcelable.Creator<ContactInfo> CREATOR = new Parcelable.Creator<ContactInfo>() {
        public ContactInfo createFromParcel(Parcel in) {
            // The ContactInfo class loader resolves the wrapper class, and Parcels.unwrap returns
            // the object it carries.
            Object entity = Parcels.unwrap(in.readParcelable(ContactInfo.class.getClassLoader()));
            Object result = null;
            // Only the entity is rebuilt. The title, order and display name are derived again by
            // the matching factory. If the unwrapped type matches none of the branches, the result
            // is null.
            if(entity instanceof MemberVO) {
                result = ContactInfo.fromUser(((MemberVO) entity).toUser());
            }else if(entity instanceof SearchVO){
                result = ContactInfo.fromMember(((SearchVO) entity).toSection());
            }else if(entity instanceof ImageVO){
                result = ContactInfo.fromGroup(((ImageVO) entity).toStage());
            }else if(entity instanceof LabeledSelection){
                result = ContactInfo.fromGoogleContact((LabeledSelection) entity);
            }else if(entity instanceof ItemDetail){
                result = ContactInfo.fromLocalContact((ItemDetail) entity);
            }
            return (ContactInfo) result;
        }

        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
