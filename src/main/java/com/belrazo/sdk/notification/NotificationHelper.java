/*
 * Turns incoming push-notification intents into user-facing text and decides whether they should
 * reach the system tray. The text path runs generateNotificationMessage, which is reached directly
 * or through getNotificationMessageText and getMXNotificationText. It prefers a ready "body"
 * extra, then a generic privacy text, then a localized template chosen by the "action_loc_key"
 * extra and filled from "arg1" to "arg4". The filter path runs isValidRemoteNotification and then
 * preProcessMXNotification, which applies three checks in turn: the intent carries a "belrazo"
 * extra, it does not target the binder the SDK currently holds, and it belongs to the last
 * logged-in user. clearNotificationByBinderId removes a tray entry using the id recorded per
 * binder in NotificationCache.
 */
package com.belrazo.sdk.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.base.TranslatedContextWrapper;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.BinderSdkController;
import com.belrazo.binder.ui.notification.NotificationCache;
import com.belrazo.binder.ui.util.DateTimeUtil;
import com.belrazo.binder.ui.util.SipAddressUtil;
import com.belrazo.common.framework.R;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class used to do the handling data for belrazo notification.
 */
public class NotificationHelper {
    /**
     * Extra that selects the message template in generateNotificationMessage;
     * getValidNotificationType reads the same literal key directly from the extras bundle.
     */
    public static final String ACTION_LOC_KEY = "action_loc_key";
    public static final String SESSION_KEY = "session_key";
    /**
     * The extra's key is "board_id" and not "binder_id"; isValidBelrazoMessage compares its value
     * against the current UserBinder's board id.
     */
    public static final String BINDER_ID = "board_id";
    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * Cancels the tray notification recorded for this binder. NotificationCache returns -1 when no
     * id is stored, and nothing is cancelled in that case. Both the cache lookup and the
     * NotificationManager come from the SDK's application context, not from a caller-supplied one.
     */
    public static void clearNotificationByBinderId(String binderId) {
        int ntfId = NotificationCache.getNotificationId(BinderSdkController.getAppContext(), binderId);
        if (ntfId != -1) {
            NotificationManager mNotificationManager =
                    (NotificationManager) BinderSdkController.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(ntfId);
        }
    }

    /**
     * Generate notification message data from intent sent from belrazo.
     *
     * @param context context for the string resource
     * @param intent  intent that contains the data for message
     * @return return the message string of notification.
     */
    public static String generateNotificationMessage(Context context, Intent intent) {
        // Stays null unless exactly one loc-key branch below assigns it. An unknown, missing or
        // unmatched key therefore makes the method return null.
        String msg = null;
        // Templates are resolved through this wrapper, so keyed messages use its localized
        // resources. The privacy path below is passed the plain context instead.
        Context localizedContext = new TranslatedContextWrapper(context, null);
        if (intent == null) {
            return null;
        }
        String body = intent.getStringExtra("body");
        // A non-empty "body" extra is returned verbatim and wins over both the privacy check and
        // every loc-key template.
        if (!TextUtils.isEmpty(body)) {
            return body;
        }
        // if this is a privacy message, return directly
        if (isPrivacyMessage(intent)) {
            return getPrivacyMessage(context, intent);
        }
        String loc_key = intent.getStringExtra(ACTION_LOC_KEY);
        // The blocks from here on are several independent if/else-if chains rather than a single
        // chain. Every key literal appears in exactly one branch, so at most one branch sets msg
        // for a given key. A key added to two groups would let the later one win.
        if ("GMA".equals(loc_key)) {
            msg = localizedContext.getString(R.string.you_ve_got_a_new_message);
        } else if ("GIA".equals(loc_key)) {
            String team_id = intent.getStringExtra("arg1");
            String team_number = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.Msg_Team_Invitation, team_id, team_number);
        } else if ("MIA".equals(loc_key)) {
            String title = intent.getStringExtra("arg1");
            String user_name = intent.getStringExtra("arg2");
            // Only the first argument feeds the template here. The second extra is read but not
            // passed on, unlike the MAA branch, which passes all three.
            msg = localizedContext.getString(R.string.MIM, title);
        } else if ("MAA".equals(loc_key)) {
            String title = intent.getStringExtra("arg1");
            String user_name = intent.getStringExtra("arg2");
            String date = intent.getStringExtra("arg3");
            msg = localizedContext.getString(R.string.MAM, title, user_name, date);
        } else if ("MCA".equals(loc_key)) {
            String user_name = intent.getStringExtra("arg2");
            String title = intent.getStringExtra("arg3");
            msg = localizedContext.getString(R.string.MCM, user_name);
        } else if ("MDA".equals(loc_key)) {
            String title = intent.getStringExtra("arg1");
            String user_name = intent.getStringExtra("arg2");
            String date = intent.getStringExtra("arg3");
            msg = localizedContext.getString(R.string.MDM, title, user_name, date);
        } else if ("MUA".equals(loc_key)) {
            String user_name = intent.getStringExtra("arg2");
            String title = intent.getStringExtra("arg3");
            msg = localizedContext.getString(R.string.MUM, user_name, title);
        } else if ("MVA".equals(loc_key) || "MHA".equals(loc_key)) {
            String title = intent.getStringExtra("arg1");
            String user_name = intent.getStringExtra("arg2");
            String date = intent.getStringExtra("arg3");
            msg = localizedContext.getString(R.string.MVM, title, user_name, date);
        } else if ("SFA".equals(loc_key)) {
            String user = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.SFM, user);
        } else if ("SAA".equals(loc_key)) {
            String user = intent.getStringExtra("arg1");
            String link = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.SAM, user, link);
        } else if ("SHA".equals(loc_key)) {
            String board = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.SHM, board);
        } else if ("SSA".equals(loc_key)) {
            String user = intent.getStringExtra("arg1");
            String link = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.SSM, user, link);
        } else if ("SCA".equals(loc_key)) {
            String board = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.SCM, board);
        } else if ("SDA".equals(loc_key)) {
            String user = intent.getStringExtra("arg1");
            String link = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.SDM, user, link);
        } else if ("SEA".equals(loc_key)) {
            String user = intent.getStringExtra("arg1");
            String link = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.SEM, user, link);
        } else if ("SGA".equals(loc_key)) {
            String user = intent.getStringExtra("arg1");
            String link = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.SGM, user);
        }
        // The caller name falls back in three steps: arg1, then the SIP address parsed from the
        // "request" JSON, then the localized Unknown string. For example, empty arg1 with a peer
        // SIP address that yields a name but no number gives "Call_from" filled with that name.
        if ("ACA".equals(loc_key)) {
            String name = intent.getStringExtra("arg1");
            if (StringUtils.isEmpty(name))
                name = getNameFromSipAddress(intent);
            if (StringUtils.isEmpty(name))
                name = localizedContext.getString(R.string.Unknown);

            msg = localizedContext.getString(R.string.Call_from, name);
        } else if ("BEA".equals(loc_key)) {
            String username = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.BEM, username);
        }
        // Several T-prefixed keys reuse F-prefixed templates (FCRM, FASM, FCPM, FRMM, FRPM, FDAM),
        // so a change to one of those resources affects both key families.
        if ("TCRA".equals(loc_key)) {
            String username = intent.getStringExtra("arg1");
            String link = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.FCRM, username);
        } else if ("TUPA".equals(loc_key)) {
            String todo_name = intent.getStringExtra("arg1");
            String belrazo_user_name = intent.getStringExtra("arg3");
            msg = localizedContext.getString(R.string.TUPM, todo_name, belrazo_user_name);
        } else if ("TDLA".equals(loc_key)) {
            String todo_name = intent.getStringExtra("arg1");
            String belrazo_user_name = intent.getStringExtra("arg3");
            msg = localizedContext.getString(R.string.TDLM, todo_name, belrazo_user_name);
        } else if ("TASA".equals(loc_key)) {
            String username = intent.getStringExtra("arg1");
            String link = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.FASM, username);
        } else if ("TDDA".equals(loc_key)) {
            String todo_name = intent.getStringExtra("arg1");
            String belrazo_due_date = intent.getStringExtra("arg3");
            msg = localizedContext.getString(R.string.TDDM, todo_name, belrazo_due_date);
        } else if ("TCPA".equals(loc_key)) {
            String username = intent.getStringExtra("arg1");
            String link = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.FCPM, username);
        } else if ("TCMA".equals(loc_key)) {
            String todo_name = intent.getStringExtra("arg1");
            String belrazo_milestone = intent.getStringExtra("arg3");
            msg = localizedContext.getString(R.string.TCMM, todo_name, belrazo_milestone);
        } else if ("TATA".equals(loc_key)) {
            String todo_name = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.TATM, todo_name);
        } else if ("TRMA".equals(loc_key)) {
            String file_name = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.FRMM, file_name);
        } else if ("TRPA".equals(loc_key)) {
            String username = intent.getStringExtra("arg1");
            String link = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.FRPM, username);
        } else if ("TDAA".equals(loc_key)) {
            String file_name = intent.getStringExtra("arg2");
            String event_date = intent.getStringExtra("arg4");
            // The message is produced only when arg4 parses as a date-time. Otherwise msg stays
            // null and the method returns null even though the key matched.
            if (DateTimeUtil.parseDateTime(event_date) != null) {
                msg = localizedContext.getString(R.string.FDAM, file_name);
            }
        }
        if ("BIA".equals(loc_key)) {
            String binderName = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.BIM, binderName);
        }
        if ("BDA".equals(loc_key)) {
            String binder_id = intent.getStringExtra("arg1");
            String binder_name = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.BDM, binder_id, binder_name);
        }
        if ("BJA".equals(loc_key)) {
            String binder_name = intent.getStringExtra("arg1");
            String belrazo_user_name = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.BJM, binder_name, belrazo_user_name);
        }
        if ("BLA".equals(loc_key)) {
            String binder_name = intent.getStringExtra("arg1");
            String belrazo_user_name = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.BLM, binder_name, belrazo_user_name);
        }
        if ("CIA".equals(loc_key)) {
            String chatName = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.CIM, chatName);
        }
        if ("BCA".equals(loc_key)) {
            String binder_name = intent.getStringExtra("arg1");
            String belrazo_user_name = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.BCM, binder_name, belrazo_user_name);
        }
        if ("BAA".equals(loc_key)) {
            String binder_name = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.BAM, binder_name);
        }
        if ("BFA".equals(loc_key)) {
            String binder_name = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.BFM, binder_name);
        }
        if ("BFDA".equals(loc_key)) {
            String user_name = intent.getStringExtra("arg1");
            String file_name = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.BFDM, user_name, file_name);
        }
        if ("BPA".equals(loc_key)) {
            String binder_name = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.BPM, binder_name);
        }
        if ("BVA".equals(loc_key)) {
            String binder_name = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.BVM, binder_name);
        }
        if ("BMA".equals(loc_key)) {
            String binder_name = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.BMM, binder_name);
        }
        if ("BNA".equals(loc_key)) {
            String binder_name = intent.getStringExtra("arg1");
            String fragment = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.BNM, binder_name);
        }
        if ("PA".equals(loc_key)) {
            String page_no = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.PM, page_no);
        }
        if ("PDA".equals(loc_key)) {
            String page_no1 = intent.getStringExtra("arg1");
            String page_no2 = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.PDM, page_no1, page_no2);
        }
        if ("PCA".equals(loc_key)) {
            String page_no1 = intent.getStringExtra("arg1");
            String page_no2 = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.PCM, page_no1, page_no2);
        }
        if ("PAA".equals(loc_key)) {
            String page_no = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.PAM, page_no);
        }
        if ("TIA".equals(loc_key)) {
            String todo_name = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.TIM, todo_name);
        }
        if ("TAA".equals(loc_key)) {
            String todo_name = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.TAM, todo_name);
        }
        if ("CJA".equals(loc_key)) {
            String chatName = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.CJM, chatName);
        }
        if ("CLA".equals(loc_key)) {
            String chatName = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.CLM, chatName);
        }
        if ("CDA".equals(loc_key)) {
            String chatName = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.CDM, chatName);
        }
        if ("LSA".equals(loc_key)) {
            String getTopicName = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.LSM, getTopicName);
        }
        if ("PPA".equals(loc_key)) {
            String payer_name = intent.getStringExtra("arg1");
            String team_name = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.PPM, payer_name, team_name);
        } else if ("FRA".equals(loc_key)) {
            String payer_name = intent.getStringExtra("arg1");
            String doc_name = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.FRM, payer_name, doc_name);
        } else if ("FRAA".equals(loc_key)) {
            // This key reuses the BAM template with arg1, the same output the BAA branch produces.
            String binder_name = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.BAM, binder_name);
        } else if ("FAA".equals(loc_key)) {
            String user_name = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.FAM, user_name);
        } else if ("FPA".equals(loc_key)) {
            String file_name = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.FPM, file_name);
        } else if ("FCA".equals(loc_key)) {
            String file_name = intent.getStringExtra("arg1");
            msg = localizedContext.getString(R.string.FCM, file_name);
        } else if ("FDDA".equals(loc_key)) {
            String file_name = intent.getStringExtra("arg1");
            String belrazo_due_date = intent.getStringExtra("arg3");
            msg = localizedContext.getString(R.string.FDDM, file_name, belrazo_due_date);
        } else if ("FDAA".equals(loc_key)) {
            String file_name = intent.getStringExtra("arg2");
            String event_date = intent.getStringExtra("arg4");
            // Same date gate as the TDAA branch: an unparseable arg4 leaves the result null.
            if (DateTimeUtil.parseDateTime(event_date) != null) {
                msg = localizedContext.getString(R.string.FDAM, file_name);
            }
        } else if ("FCRA".equals(loc_key)) {
            String file_name = intent.getStringExtra("arg1");
            String link = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.FCRM, file_name);
        } else if ("FASA".equals(loc_key)) {
            String file_name = intent.getStringExtra("arg1");
            String link = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.FASM, file_name);
        } else if ("FRMA".equals(loc_key)) {
            String file_name = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.FRMM, file_name);
        } else if ("FCPA".equals(loc_key)) {
            String file_name = intent.getStringExtra("arg1");
            String link = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.FCPM, file_name);
        } else if ("FRPA".equals(loc_key)) {
            String file_name = intent.getStringExtra("arg1");
            String link = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.FRPM, file_name);
        } else if ("FTDA".equals(loc_key)) {
            String file_name = intent.getStringExtra("arg1");
            String link = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.FTDM, file_name);
        }
        if ("PMA".equals(loc_key)) {
            msg = localizedContext.getString(R.string.PMM);
        }
        if ("MRA".equals(loc_key)) {
            String link = intent.getStringExtra("arg1");
            String meet_id = intent.getStringExtra("arg2");
            // Only arg2 is formatted into the message; the arg1 value is read but not used.
            msg = localizedContext.getString(R.string.MRM, meet_id);
        }
        if ("BOA".equals(loc_key)) {
            String user_name = intent.getStringExtra("arg1");
            String binder_name = intent.getStringExtra("arg2");
            msg = localizedContext.getString(R.string.x_made_you_the_owner_of_x, user_name, binder_name);
        }
        if ("TRAA".equals(loc_key)) {
            msg = localizedContext.getString(R.string.TRAM);
        }
        if ("TRSA".equals(loc_key)) {
            String link = intent.getStringExtra("arg1");
            String arg4 = intent.getStringExtra("arg4");
            // Both the arg1 and arg4 values go into the template, in that order.
            msg = localizedContext.getString(R.string.TRSM, link, arg4);
        }
        if ("TRUA".equals(loc_key)) {
            String arg4 = intent.getStringExtra("arg4");
            msg = localizedContext.getString(R.string.TRUM, arg4);
        }
        if ("TREA".equals(loc_key)) {
            // This branch uses a resource named TREA rather than one ending in M, unlike its
            // neighbours.
            msg = localizedContext.getString(R.string.TREA);
        }
        return msg;
    }

    /**
     * Convenience method to get notification message text.
     *
     * @param localizedContext the context
     * @param intent           the intent that contains the notification data
     * @return notification message text, if not message text found, return null
     */
    public static String getMXNotificationText(Context localizedContext, Intent intent) {
        // Pure delegation. It exists so callers have a second name for the same result, including
        // null when no text can be derived.
        return generateNotificationMessage(localizedContext, intent);
    }

    /**
     * Logs the call and then delegates through getMXNotificationText to
     * generateNotificationMessage.
     */
    public static String getNotificationMessageText(Context localizedContext, Intent intent) {
        Log.d(TAG, "getNotificationMessageText called.");
        return getMXNotificationText(localizedContext, intent);
    }

    /**
     * Maps the "original_loc_key" extra to a generic category text using the context as passed,
     * without the translation wrapper. Any key not listed, including the M-suffixed form of a
     * recognized loc key, falls to the default "new message" text.
     */
    private static String getPrivacyMessage(Context context, Intent intent) {
        String msg = null;
        String orgKey = intent.getStringExtra("original_loc_key");
        // A switch on a String dispatches via equals, so matching is exact and case-sensitive:
        // "bcm" would fall to the default case.
        switch (orgKey) {
            case "BCM":
            case "PCM":
                msg = context.getString(R.string.you_ve_got_a_new_message);
                break;
            case "MIM":
            case "PMM":
                msg = context.getString(R.string.You_are_invited_to_a_meet);
                break;
            case "BFM":
            case "BMM":
            case "LSM":
            case "PM":
            case "BEM":
                msg = context.getString(R.string.You_have_a_new_document);
                break;
            case "PAM":
                msg = context.getString(R.string.You_have_a_document_annotation);
                break;
            case "BVM":
            case "BNM":
                msg = context.getString(R.string.You_have_received_a_video_clip);
                break;
            case "BPM":
                msg = context.getString(R.string.You_have_received_an_image);
                break;
            case "MAM":
                msg = context.getString(R.string.Your_meeting_accepted);
                break;
            case "MCM":
                msg = context.getString(R.string.Your_meeting_cancelled);
                break;
            case "MHM":
            case "MVM":
                msg = context.getString(R.string.You_have_a_new_meet_invite);
                break;
            case "MDM":
                msg = context.getString(R.string.Your_meeting_declined);
                break;
            case "MUM":
                msg = context.getString(R.string.Your_meeting_updated);
                break;
            case "TCRM":
            case "TATM":
            case "TCPM":
            case "TRPM":
                msg = context.getString(R.string.You_have_a_todo_update);
                break;
            case "TASM":
                msg = context.getString(R.string.You_have_a_todo_assigned);
                break;
            case "TDAM":
                msg = context.getString(R.string.You_have_a_todo_due);
                break;
            case "TRMM":
                msg = context.getString(R.string.You_have_a_todo_reminder);
                break;
            default:
                msg = context.getString(R.string.you_ve_got_a_new_message);
                break;
        }
        return msg;
    }

    /**
     * Get the type of the incoming push notification.
     *
     * @param intent the intent is extracted from the incoming push notification.
     * @return 200 for meet related notifications, 100 for others, 0 if it is invalid.
     */
    public static int getValidNotificationType(Intent intent) {
        // Result codes: 0 means no extras or no loc key, 200 means a key starting with "M", and
        // 100 means any other key. For example, "MVA" gives 200, "GMA" gives 100, and an
        // empty-string key gives 100.
        int rt = 0;
        Log.d(TAG, "getValidNotificationType() called.");
        Bundle extras = intent.getExtras();
        if (null == extras) {
            return rt;
        }
        // check belrazo message
        String locKey = extras.getString("action_loc_key");
        if (locKey == null) {
            return rt;
        }
        // The check is a plain prefix test, so every key beginning with "M" is classed as meet
        // related, including "MRA".
        if (locKey.startsWith("M")) { // meet related
            rt = 200;
        } else {
            rt = 100;
        }
        return rt;
    }

    /**
     * Only the presence of the "belrazo" extra is checked; its value, even an empty string, is not
     * inspected.
     */
    public static boolean isBelrazoMessage(Intent intent) {
        // A null intent or missing extras counts as not a Belrazo message, and
        // preProcessMXNotification then stops at its first check.
        if (intent == null) {
            Log.d(TAG, "isBelrazoMessage, intent is null");
            return false;
        }
        // check belrazo message
        Bundle extras = intent.getExtras();
        if (extras == null) {
            Log.d(TAG, "isBelrazoMessage, no extras");
            return false;
        }
        // Dumps the whole extras bundle to the debug log.
        Log.d(TAG, "isBelrazoMessage extras=" + extras);
        String isBelrazo = extras.getString("belrazo", null);
        if (isBelrazo == null) {
            Log.d(TAG, "isBelrazoMessage, not a Belrazo Notification, is_belrazo=" + isBelrazo);
            return false;
        }

        return true;
    }

    /**
     * Returns false only when the intent's board id is non-empty, a current UserBinder exists, and
     * the two ids are equal, meaning the user is already inside that binder. A missing board id or
     * no open binder passes. For example, intent "b1" against current "b1" gives false, while
     * intent "b1" against current "b2" gives true.
     */
    public static boolean isValidBelrazoMessage(Intent intent) {
        if (null == intent) {
            return false;
        }
        Bundle extras = intent.getExtras();
        if (null == extras) {
            return false;
        }
        // The string read is TextUtils.equals-compared with getBoardId(), so two null values would
        // count as equal. The isEmpty check before it keeps an empty or missing id from ever
        // reaching that comparison.
        String binderId = intent.getStringExtra(BINDER_ID);
        UserBinder currentBinder = BinderSdkController.getInstance().getUserBinder();
        if (TextUtils.isEmpty(binderId) || currentBinder == null || !TextUtils.equals(binderId, currentBinder.getBoardId())) {
            return true;
        }
        return false;
    }

    /**
     * Check incoming Remote notification is valid to push to system tray.
     * If the notification is not for the current logged in user, it will be ignored.
     * If the notification is for the binder which user is currently in, it will be ignored.
     *
     * @param intent the intent from belrazo server
     * @return true if the notification is valid, otherwise false
     */
    public static boolean isValidRemoteNotification(Intent intent) {
        Log.d(TAG, "isValidRemoteNotification called.");
        return preProcessMXNotification(intent);
    }

    /**
     * The checks run cheapest first and stop at the first failure, with a warning log naming it.
     * The binder and user checks read SDK state via BinderSdkController, so the result can change
     * while the app runs.
     */
    public static boolean preProcessMXNotification(Intent intent) {
        Log.d(TAG, "preProcessMXNotification called.");
        if (!isBelrazoMessage(intent)) {
            Log.w(TAG, "preProcessMXNotification, not a Belrazo Notification");
            return false;
        }
        if (!isValidBelrazoMessage(intent)) {
            Log.w(TAG, "preProcessMXNotification, not a valid Belrazo Notification");
            return false;
        }
        // isMyMessage dereferences the intent directly. It is safe to call here only because
        // isBelrazoMessage has already rejected a null intent.
        if (!isMyMessage(intent)) {
            Log.w(TAG, "preProcessMXNotification, not a my Belrazo Notification");
            return false;
        }
        return true;
    }

    /**
     * An absent or empty "user_id" extra is treated as belonging to the current user. Only a
     * non-empty id that differs from BinderSdkController.getLastUserId() is rejected.
     */
    public static boolean isMyMessage(Intent intent) {
        String user_id = intent.getStringExtra("user_id");
        if (!TextUtils.isEmpty(user_id) && !user_id.equals(BinderSdkController.getLastUserId())) {
            Log.w(TAG, "Get message didn't belong to current logged in user.");
            return false;
        }
        return true;
    }

    /**
     * Return the caller name or number from the sip address of the first call log
     * in the extra data "request" field.
     *
     * @param intent Intent includes extra data
     * @return the caller name or number, or an empty string if none is found
     */
    private static String getNameFromSipAddress(Intent intent) {
        // The "request" extra is expected to be a JSON string. The name is read from
        // request.object.user.call_logs[0].peer.sip_address.
        String request = intent.getStringExtra("request");
        Log.i(TAG, "getNameFromSipAddress: request={}", request);
        // An empty string rather than null is returned on every failure path, so the ACA branch's
        // isEmpty check handles both a missing name and a parse failure.
        String notification = "";
        if (StringUtils.isEmpty(request))
            return notification;

        JSONObject requestObj;
        try {
            // org.json getJSONObject, getJSONArray and getString throw JSONException when a key is
            // missing or has the wrong type. Any break in the path therefore lands in the catch
            // block and returns the empty string.
            requestObj = new JSONObject(request);
            JSONObject object = requestObj.getJSONObject("object");
            if (object != null) {
                JSONObject user = object.getJSONObject("user");
                if (user != null) {
                    JSONArray call_logs = user.getJSONArray("call_logs");
                    // Only the first call log entry is used; an empty array returns the empty
                    // string.
                    if (call_logs != null && call_logs.length() > 0) {
                        JSONObject call_log = call_logs.getJSONObject(0);
                        if (call_log != null) {
                            JSONObject peer = call_log.getJSONObject("peer");
                            if (peer != null) {
                                String sipAddress = peer.getString("sip_address");
                                if (StringUtils.isEmpty(sipAddress))
                                    return notification;
                                // The parsed contact's display name is preferred over its number.
                                // If both are empty, control falls through to the empty-string
                                // return.
                                SipAddressUtil.ContactInfo contactPair = SipAddressUtil.parseSipAddress(sipAddress);
                                String name = contactPair.name;
                                if (!StringUtils.isEmpty(name)) {
                                    return name;
                                }
                                String number = contactPair.number;
                                if (!StringUtils.isEmpty(number)) {
                                    return number;
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return notification;
    }

    public static void cleanup() {
    }

    public static boolean isPrivacyMessage(Intent intent) {
        // Both conditions must hold. Boolean.valueOf(String) is true only for "true" in any letter
        // case, so "1", "yes" or a null string value all count as not private.
        return intent.hasExtra("is_privacy") &&
                Boolean.valueOf(intent.getStringExtra("is_privacy"));
    }

}
