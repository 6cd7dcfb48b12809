package com.belrazo.binder.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Entities read their values from the SDK store, addressed by object id and entity id.
 */
@RunWith(RobolectricTestRunner.class)
public class EntityBaseTest {

    @Before
    public void setUp() {
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    @After
    public void tearDown() {
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    private Category2 category(String boardId, String categoryId) {
        Category2 category = new Category2();
        category.setObjectId(boardId);
        category.setEntityId(categoryId);
        return category;
    }

    @Test
    public void valuesComeFromTheStoreUnderBothIds() {
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "C1", "name", "Design");
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "C1", "sequence", 42L);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "C1", "category_type", 3);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "C2", "name", "Other");

        Category2 category = category("B1", "C1");
        assertEquals("Design", category.getName());
        assertEquals(42L, category.getSequence());
        assertFalse(category.isDefaultType());
        assertEquals("Other", category("B1", "C2").getName());
        // A category that the store does not know has type 0, the default one.
        assertTrue(category("B1", "C9").isDefaultType());
    }

    @Test
    public void cachedValuesStayUntilCachingIsToggled() {
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "C1", "name", "Before");
        Category2 category = category("B1", "C1");
        category.setCacheEnabled(true);
        assertEquals("Before", category.getName());

        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "C1", "name", "After");
        assertEquals("Before", category.getName());
        category.setCacheEnabled(true);
        assertEquals("After", category.getName());
        category.setCacheEnabled(false);
        ShadowMxBinderSdkCoreWrapper.putProperty("B1", "C1", "name", "Live");
        assertEquals("Live", category.getName());
    }

    @Test
    public void entitiesAreEqualByClassAndIds() {
        assertEquals(category("B1", "C1"), category("B1", "C1"));
        assertEquals(category("B1", "C1").hashCode(), category("B1", "C1").hashCode());
        assertNotEquals(category("B1", "C1"), category("B2", "C1"));
        assertNotEquals(category("B1", "C1"), category("B1", "C2"));
    }
}
