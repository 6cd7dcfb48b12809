package com.belrazo.binder.ui.pageview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.model.entity.ActionItem2;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BoardFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Task;
import com.belrazo.binder.model.entity.Task2;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.vo.FileVO;
import com.belrazo.binder.ui.vo.FlowVO;
import com.belrazo.binder.ui.vo.FolderVO;
import com.belrazo.binder.ui.vo.PageVO;
import com.belrazo.binder.ui.vo.TodoVO;
import com.belrazo.binder.ui.vo.TransactionVO;

import org.parceler.Parcels;

/**
 * The page viewer: shows a binder's pages in a PagerFragment. Every extra of the starting intent,
 * including those a caller adds after building it (sort options, refresh), becomes an argument of
 * the fragment.
 */
public class PagerActivity extends MXStackActivity {

    public enum ViewMode {
        VIEW, SIGN, PREPARING
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        Bundle args = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
        intent.putExtra("primary_fragment_clazz", PagerFragment.class.getName());
        intent.putExtra("primary_fragment_args", args);
        super.onCreate(savedInstanceState);
    }

    private static Intent newIntent(Context context, String binderId, EntityBase entity) {
        Intent intent = new Intent(context, PagerActivity.class);
        intent.putExtra("binderId", binderId);
        if (entity instanceof Page2) {
            PageVO vo = new PageVO();
            vo.setPage((Page2) entity);
            intent.putExtra("entity", Parcels.wrap(vo));
        } else if (entity instanceof BoardFile) {
            FileVO vo = new FileVO();
            vo.setFile((BoardFile) entity);
            intent.putExtra("entity", Parcels.wrap(vo));
        }
        return intent;
    }

    public static Intent getPageIntent(Context context, Binder2 binder, EntityBase page) {
        return newIntent(context, binder.getObjectId(), page);
    }

    public static Intent getAutoEditWebDocIntent(Context context, Binder2 binder, EntityBase page, boolean autoEditWebDoc) {
        Intent intent = newIntent(context, binder.getObjectId(), page);
        intent.putExtra("auto_edit_web_doc", autoEditWebDoc);
        return intent;
    }

    public static Intent getSignIntent(Context context, Binder2 binder, SignatureFile file, ViewMode mode,
                                       boolean callFromAnnotationSDK, boolean autoEnableComment, Bundle params) {
        Intent intent = newIntent(context, binder.getObjectId(), file);
        intent.putExtra("view_mode", mode.name());
        intent.putExtra("call_from_annotation_sdk", callFromAnnotationSDK);
        intent.putExtra("auto_enable_comment", autoEnableComment);
        if (params != null) {
            intent.putExtras(params);
        }
        return intent;
    }

    public static Intent getAnnotationIntent(Context context, Binder2 binder, EntityBase page, boolean callFromAnnotationSDK) {
        Intent intent = newIntent(context, binder.getObjectId(), page);
        intent.putExtra("auto_annotate", true);
        intent.putExtra("call_from_annotation_sdk", callFromAnnotationSDK);
        return intent;
    }

    public static Intent getAttachmentsIntent(Context context, Binder2 binder, Task2 transaction, EntityBase attachment) {
        Intent intent = newIntent(context, binder.getObjectId(), attachment);
        TransactionVO vo = new TransactionVO();
        vo.setTransaction(transaction);
        intent.putExtra("transaction", Parcels.wrap(vo));
        return intent;
    }

    public static Intent getAttachmentsIntent(Context context, Binder2 binder, ActionItem2 flow, EntityBase attachment) {
        Intent intent = newIntent(context, binder.getObjectId(), attachment);
        FlowVO vo = new FlowVO();
        vo.setFlow(flow);
        intent.putExtra("flow", Parcels.wrap(vo));
        return intent;
    }

    public static Intent getAttachmentsIntent(Context context, Binder2 binder, Task task, EntityBase attachment) {
        Intent intent = newIntent(context, binder.getObjectId(), attachment);
        TodoVO vo = new TodoVO();
        vo.setTodo(task);
        intent.putExtra("todo", Parcels.wrap(vo));
        return intent;
    }

    public static Intent getRecordingIntent(Context context, Binder2 binder, EntityBase page) {
        Intent intent = newIntent(context, binder.getObjectId(), page);
        intent.putExtra("auto_recording", true);
        return intent;
    }

    public static Intent getFolderIntent(Context context, Binder2 binder, Folder3 folder, EntityBase page, Bundle extras) {
        Intent intent = newIntent(context, binder.getObjectId(), page);
        if (folder != null) {
            FolderVO vo = new FolderVO();
            vo.setFolder(folder);
            intent.putExtra("folder", Parcels.wrap(vo));
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        return intent;
    }

    public static Intent getBinderClipIntent(Context context, UserBinder userBinder, Folder3 folder) {
        Intent intent = newIntent(context, userBinder.getBoardId(), null);
        intent.putExtra("auto_recording", true);
        if (folder != null) {
            FolderVO vo = new FolderVO();
            vo.setFolder(folder);
            intent.putExtra("folder", Parcels.wrap(vo));
        }
        return intent;
    }
}
