package com.belrazo.binder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.shadows.ShadowMxBinderSdkCoreWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The binder file service sends its folder requests for the binder it was set up with and hands
 * the answers to its callers.
 */
@RunWith(RobolectricTestRunner.class)
public class FileServiceRequestTest {

    private SignatureService service;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMxBinderSdkCoreWrapper.reset();

        Binder2 binder = new Binder2();
        binder.setObjectId("B1");
        service = new BinderFileServiceImpl();
        service.requestSignature(binder, null, null);
    }

    @After
    public void tearDown() {
        service.cleanup();
        ShadowMxBinderSdkCoreWrapper.reset();
    }

    private <T> Callback<T> collect() {
        return new Callback<T>() {
            @Override
            public void onCompleted(T result) {
                results.add(result == null ? "done" : result);
            }

            @Override
            public void onError(int errorCode, String message) {
                fail("unexpected error " + errorCode + " " + message);
            }
        };
    }

    private JSONObject lastRequest() throws Exception {
        List<String> requests = ShadowMxBinderSdkCoreWrapper.getRequests();
        return new JSONObject(requests.get(requests.size() - 1));
    }

    @Test
    public void folderDeletionGoesToTheBindersFolder() throws Exception {
        Folder3 folder = new Folder3();
        folder.setObjectId("B1");
        folder.setEntityId("F1");

        service.setFolderLocked(folder, true, this.<Void>collect());
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject request = lastRequest();
        assertEquals("DELETE_FOLDER", request.getString("type"));
        assertEquals("B1", request.getString("object_id"));
        assertEquals("F1", request.getJSONObject("data").getString("folder_id"));
        assertTrue(request.getJSONObject("data").getBoolean("recursively"));
        assertEquals(1, results.size());
    }

    @Test
    public void createdFolderIsOnlyHandedOnWhenTheAnswerNamesIt() throws Exception {
        service.createFolder("Reports", null, this.<Folder3>collect());
        shadowOf(Looper.getMainLooper()).idle();

        JSONObject request = lastRequest();
        assertEquals("CREATE_FOLDER", request.getString("type"));
        assertEquals("Reports", request.getJSONObject("data").getString("name"));
        // The stand-in answers without a folder id, so the caller gets no folder.
        assertEquals("done", results.get(0));
        assertNull(request.optString("item_id", null));
        try {
            service.createFolder("", null, this.<Folder3>collect());
            fail("an empty name must be refused");
        } catch (IllegalArgumentException expected) {
            assertEquals(1, results.size());
        }
    }
}
