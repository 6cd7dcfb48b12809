package com.belrazo.binder.ui.webnote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.vo.ChannelVO;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import org.apache.commons.io.FileUtils;
import org.parceler.Parcels;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The note editor: writes a note as an HTML file and hands the file back to the screen that asked
 * for it (a chat or flow, a live meet, or the page being edited).
 */
public class WEditorFragment extends Fragment {
    private static final String TAG = "WEditorFragment";
    static final String ARG_ACTION = "action";
    static final String ARG_TITLE = "title";
    static final String ARG_PATH = "path";
    static final String ARG_ENTITY = "entity";

    private EditText titleView;
    private EditText bodyView;

    public static void start(Activity activity, Fragment fragment, int requestCode, Folder3 folder, UserBinder binder) {
        launch(activity, fragment, requestCode, "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW", null, null, null);
    }

    public static void launchForFlow(Context context, Fragment fragment, int requestCode, Folder3 folder, UserBinder binder) {
        launch(context, fragment, requestCode, "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW", null, null, null);
    }

    public static void launchForLiveMeet(Context context, Fragment fragment, int requestCode, Folder3 folder, UserBinder binder) {
        launch(context, fragment, requestCode, "com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET", null, null, null);
    }

    /**
     * Opens the note at path for editing; the page's entity comes back with the result.
     */
    public static void launchForUpdate(Context context, Fragment fragment, int requestCode, String title, String path,
                                       ChannelVO entity) {
        launch(context, fragment, requestCode, "com.belrazo.action.UPDATE_WEB_NOTE", title, path, entity);
    }

    private static void launch(Context context, Fragment fragment, int requestCode, String action, String title,
                               String path, ChannelVO entity) {
        Intent intent = new Intent(context, WebNoteActivity.class);
        intent.putExtra(ARG_ACTION, action);
        intent.putExtra(ARG_TITLE, title);
        intent.putExtra(ARG_PATH, path);
        if (entity != null) {
            intent.putExtra(ARG_ENTITY, Parcels.wrap(entity));
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new EditText(context);
        titleView.setSingleLine(true);
        titleView.setHint(R.string.Note);
        bodyView = new EditText(context);
        bodyView.setGravity(android.view.Gravity.TOP);
        Button saveButton = new Button(context);
        saveButton.setText(R.string.Save);
        saveButton.setOnClickListener(v -> save());
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bodyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(saveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Bundle args = getArguments();
        String path = args == null ? null : args.getString(ARG_PATH);
        titleView.setText(args == null ? null : args.getString(ARG_TITLE));
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            try {
                String html = FileUtils.readFileToString(new File(path), StandardCharsets.UTF_8);
                bodyView.setText(Html.fromHtml(html));
            } catch (IOException e) {
                Log.w(TAG, "unable to read the note {}", path);
            }
        }
        return root;
    }

    /**
     * Writes the note as HTML (to the same file when editing) and returns it as the result.
     */
    void save() {
        Activity activity = getActivity();
        Bundle args = getArguments();
        if (activity == null || args == null) {
            return;
        }
        String title = titleView.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.Note);
        }
        String path = args.getString(ARG_PATH);
        File file = TextUtils.isEmpty(path)
                ? new File(activity.getCacheDir(), title.replaceAll("[\\\\/:*?\"<>|]", "_") + ".html")
                : new File(path);
        String html = "<html><body>" + Html.toHtml(bodyView.getText()) + "</body></html>";
        try {
            FileUtils.writeStringToFile(file, html, StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.e(TAG, "unable to save the note", e);
            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
            return;
        }
        Intent result = new Intent(args.getString(ARG_ACTION));
        result.setData(Uri.fromFile(file));
        result.putExtra("file_name", title);
        if (args.containsKey(ARG_ENTITY)) {
            result.putExtra(ARG_ENTITY, (android.os.Parcelable) args.getParcelable(ARG_ENTITY));
        }
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
