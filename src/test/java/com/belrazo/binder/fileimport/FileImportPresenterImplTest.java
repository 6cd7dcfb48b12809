package com.belrazo.binder.fileimport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.ui.vo.TypedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The add menu lists the entries the board type allows (a folder only on a files board), and an
 * entry the user switches off in the app list leaves the menu but stays in the list of choices.
 */
@RunWith(RobolectricTestRunner.class)
public class FileImportPresenterImplTest {
    private List<TypedItem> shown = new ArrayList<>();

    private final FileImportView view = new FileImportView() {
        public void setListItems(List<TypedItem> items) { shown = new ArrayList<>(items); }
        public void showProgress() { }
        public void hideProgress() { }
        public void showError(String error) { }
    };

    private static boolean has(List<TypedItem> items, int type) {
        for (TypedItem item : items) {
            if (item.getType() == type) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void boardTypeAndUserChoiceDecideTheEntries() {
        Application app = RuntimeEnvironment.getApplication();
        FileImportPresenterImpl chat = new FileImportPresenterImpl(app, null, "CHAT");
        chat.attachView(view);
        assertFalse(has(shown, 0));
        assertTrue(has(shown, 80));

        FileImportPresenterImpl files = new FileImportPresenterImpl(app, null, "FILES");
        files.bindModel("FILES");
        files.attachView(view);
        assertTrue(has(shown, 0));
        assertTrue(has(shown, 80));

        new AppListPresenterImpl(app, files.getEntries())
                .saveEntries(Collections.singletonList(new TypedItem(80, false)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(has(shown, 80));
        assertTrue(has(shown, 0));
        boolean listed = false;
        for (TypedItem entry : files.getEntries()) {
            if (entry.getType() == 80) {
                listed = true;
                assertFalse(entry.isChecked());
            }
        }
        assertTrue(listed);
        files.cleanup();
    }
}
