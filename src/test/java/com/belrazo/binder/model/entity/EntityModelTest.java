package com.belrazo.binder.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrazo.binder.core.SdkHolder;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The model entities (binders, pages, feeds, roster entries) read their values and the entities
 * they point at from the SDK store.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityModelTest {

    @Before
    public void setUp() {
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    @After
    public void tearDown() {
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    private static <T extends EntityBase> T entity(T entity, String objectId, String id) {
        entity.setObjectId(objectId);
        entity.setEntityId(id);
        return entity;
    }

    @Test
    public void binderMembersAreTheStoredIdsInTheBinder() {
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "", "hidden_members", new String[]{"M1", "M2"});
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "M2", "first_name", "Ann");
        Binder2 binder = entity(new Binder2(), "B1", "");

        List<BoardMember> hidden = binder.getHiddenMembers();
        assertEquals(2, hidden.size());
        assertEquals("M1", hidden.get(0).getId());
        assertEquals("B1", hidden.get(1).getObjectId());
        assertEquals("Ann", hidden.get(1).getFirstName());
        assertTrue(binder.hasHiddenMembers());
        assertFalse(entity(new Binder2(), "B2", "").hasHiddenMembers());
        assertEquals("B1", binder.getBinderId());
    }

    @Test
    public void pageTypeDecidesTheKindOfPageAndPointsAtItsFile() {
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "P1", "page_type", 40);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "P1", "file", "F1");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "P2", "page_type", 80);
        Page2 document = entity(new Page2(), "B1", "P1");
        Page2 unsupported = entity(new Page2(), "B1", "P2");

        assertTrue(document.isDocumentPage());
        assertFalse(document.isUnsupported());
        assertTrue(unsupported.isUnsupported());
        assertFalse(unsupported.isDocumentPage());
        BoardFile file = document.getOwnerFile();
        assertEquals("F1", file.getId());
        assertEquals("B1", file.getObjectId());
        assertNull(unsupported.getFile());
    }

    @Test
    public void rosterEntryHasJoinedOnlyWithAJoinedResponse() {
        ShadowMxBinderSdkCoreWrapper.putProperty("S1", "R1", "invite_response",
                AudioComponentEntity.ParticipantResponseState.JOINED.getCode());
        ShadowMxBinderSdkCoreWrapper.putProperty("S1", "R2", "invite_response",
                AudioComponentEntity.ParticipantResponseState.fromCode(0).getCode());

        assertTrue(new AudioComponentEntity(SdkHolder.getSdk(), "S1", "R1").isJoined());
        assertFalse(new AudioComponentEntity(SdkHolder.getSdk(), "S1", "R2").isJoined());
    }

    @Test
    public void feedApproverIsAMemberOfTheFeedsBinder() {
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "FD1", "approver", "M7");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "FD1", "approval_status", 20);
        Feed feed = entity(new Feed(), "B1", "FD1");

        BoardMember approver = feed.getApprover();
        assertEquals("M7", approver.getId());
        assertEquals("B1", approver.getObjectId());
        assertEquals(20, feed.getApprovalStatus());
        assertNull(entity(new Feed(), "B1", "FD2").getApprover());
    }
}
