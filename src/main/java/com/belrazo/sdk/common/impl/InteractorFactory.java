/*
 * Hands out the service objects the SDK works through, from one lazily created factory instance.
 * Most make methods build a new object per call, and two delegate to other classes' getInstance.
 * Three of them (login, categories and call logs) cache their objects in the fields at the end of
 * the class. The login service is created with a callback whose completion starts
 * TermsDownloadTask. That task refreshes cached wording files for the internal and client terms
 * from a remote server, passes their entries to e_2, and then reports completion through the
 * callback it was given.
 */
package com.belrazo.sdk.common.impl;

import android.app.Application;
import android.content.res.Resources;
import android.os.AsyncTask;

import c.f.a.a.e_2;

import com.belrazo.binder.branding.BrandingManager;
import com.belrazo.binder.service.AccountApi;
import com.belrazo.binder.service.AccountService;
import com.belrazo.binder.service.AuthClient;
import com.belrazo.binder.service.BinderApi;
import com.belrazo.binder.service.BinderRepository;
import com.belrazo.binder.service.BinderService;
import com.belrazo.binder.service.BinderServiceImpl;
import com.belrazo.binder.service.BinderFileServiceImpl;
import com.belrazo.binder.service.BoardCategoryManager;
import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.CallLogService;
import com.belrazo.binder.service.CallLogServiceImpl;
import com.belrazo.binder.service.CategoryRepository;
import com.belrazo.binder.service.ChatFileCreator;
import com.belrazo.binder.service.ChatSender;
import com.belrazo.binder.service.CollectionService;
import com.belrazo.binder.service.ContactRepository;
import com.belrazo.binder.service.FileService;
import com.belrazo.binder.service.FlowServiceImpl;
import com.belrazo.binder.service.InviteService;
import com.belrazo.binder.service.InviteeRepository;
import com.belrazo.binder.service.ItemApi;
import com.belrazo.binder.service.ListLoader;
import com.belrazo.binder.service.MeetListApi;
import com.belrazo.binder.service.MeetManager;
import com.belrazo.binder.service.MyProfileInteractorImpl;
import com.belrazo.binder.service.PendingTaskProvider;
import com.belrazo.binder.service.ReferenceSource;
import com.belrazo.binder.service.RemoteTodoRepository;
import com.belrazo.binder.service.RoutingChannelManager;
import com.belrazo.binder.service.SharedBinderFetcher;
import com.belrazo.binder.service.SignatureService;
import com.belrazo.binder.service.TeamRepository;
import com.belrazo.binder.service.TeamRepository2;
import com.belrazo.binder.service.TodoManager;
import com.belrazo.binder.service.UserBoardRepository;
import com.belrazo.binder.service.UserCapabilityManager;
import com.belrazo.binder.ui.app.BinderSdkController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class InteractorFactory {

    /**
     * volatile lets the double-checked getInstance publish a fully built factory to other threads
     * without locking after the first call.
     */
    private volatile static InteractorFactory instance;

    public static InteractorFactory getInstance() {
        if (instance == null) {
            synchronized (InteractorFactory.class) {
                if (instance == null) {
                    instance = new InteractorFactory();
                }
            }
        }

        return instance;
    }

    public AccountService makeLoginInteractor() {
        // Created once and reused, so only the first AuthClient's callback is registered; onError
        // does nothing, so only completion triggers the terms download.
        if (loginInteractor == null) {
            loginInteractor = new AuthClient(new Callback<Callback<Void>>() {
                @Override
                public void onError(int errorCode, String message) {

                }

                @Override
                public void onCompleted(Callback<Void> termsDownloadCallback) {
                    // The callback handed in by AuthClient is passed on to the task, which calls
                    // it back after the files are processed.
                    new TermsDownloadTask(termsDownloadCallback).execute();
                }
            });
        }
        return loginInteractor;
    }

    public BinderApi makeBinderInteractor() {
        // Returns a new BinderServiceImpl on each call, unlike the cached interactors.
        return new BinderServiceImpl();
    }

    public FileService makeBinderFlowInteractor() {
        return new FlowServiceImpl();
    }

    public SignatureService makeBinderFileFolderInteractor() {
        return new BinderFileServiceImpl();
    }

    public BinderService makeMyProfileInteractor() {
        // Delegates to MyProfileInteractorImpl.getInstance instead of building an object here.
        return MyProfileInteractorImpl.getInstance();
    }

    public BinderRepository makeTodoProfileInteractor() {
        return new TodoManager();
    }

    public CollectionService makeBinderTodoListInteractor() {
        return new RemoteTodoRepository();
    }

    public MeetListApi makeMemberProfileInteractor() {
        return new SharedBinderFetcher();
    }

    public ItemApi makeUserCategoriesInteractor() {
        // Lazily cached like the call-log service, so each caller after the first gets the same
        // BoardCategoryManager.
        if (this.categoriesInteractor == null) {
            this.categoriesInteractor = new BoardCategoryManager();
        }

        return this.categoriesInteractor;
    }

    public CategoryRepository makeUserContactsInteractor() {
        return new ContactRepository();
    }

    public InviteeRepository makeUserBindersInteractor() {
        return new UserBoardRepository();
    }

    public CallLogService makeUserCallLogsInteractor() {
        if (this.callLogsInteractor == null) {
            this.callLogsInteractor = new CallLogServiceImpl();
        }

        return this.callLogsInteractor;
    }

    public InviteService makeUserMeetsInteractor() {
        return new MeetManager();
    }

    public TeamRepository makeUserTeamsInteractor() {
        return new TeamRepository2();
    }

    public AccountApi makeUserCapInteractor() {
        return UserCapabilityManager.getInstance();
    }

    public ListLoader makeMyTodoListInteractor() {
        return new PendingTaskProvider();
    }

    public ChatSender makeFileImportInteractor() {
        return new ChatFileCreator();
    }

    public ReferenceSource makeACDChannelListInteractor() {
        return new RoutingChannelManager();
    }

    static class TermsDownloadTask extends AsyncTask<Void, Void, Void> {

        private Callback<Void> callback;

        public TermsDownloadTask(Callback<Void> callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on AsyncTask's background thread, so the network and file work below stays off
            // the main thread.
            BrandingManager.getInstance().initWordingProvider();
            //check if updated and download new version
            Application context = BinderSdkController.getInstance().getApplication();
            // With no application there is no cache directory; returning null here still lets
            // onPostExecute fire the callback.
            if (context == null) {
                return null;
            }
            String internal = BrandingManager.getInstance().getInternalTerm();
            String client = BrandingManager.getInstance().getClientTerm();
            // When either term still equals the literal "Internal" or "Client", e_2.b() is called;
            // only a term that differs from its literal gets a file fetched and parsed below.
            if (internal.equals("Internal")||client.equals("Client")){
                e_2.b();
            }
            // Example: the internal term "Advisor" becomes "advisor.json", both in the cache
            // directory and under the internal terms path on the server.
            if (!internal.equals("Internal")) {
                internal = internal.toLowerCase();

                String filename = internal + ".json";
                File targetFile = new File(context.getCacheDir(), filename);
                // File.lastModified gives 0 when the file does not exist yet, so a missing cache
                // counts as the oldest possible copy.
                long lastModified = targetFile.lastModified();

                try {
                    URL url = new URL("https://baz.partner.example/web/assets/terms/android/internal/" + filename);
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setIfModifiedSince(lastModified);

                    // getLastModified connects and returns the server's Last-Modified time, or 0
                    // when that header is absent. The file is rewritten only when that time is
                    // newer than the cached copy and the response is 200, so a missing header
                    // leaves the cache untouched.
                    if (urlConnection.getLastModified() > lastModified) {
                        if (urlConnection.getResponseCode() == 200) {
                            InputStream inputStream = urlConnection.getInputStream();
                            FileOutputStream outputStream = new FileOutputStream(targetFile);
                            // Copies in 1024-byte chunks until read returns -1, overwriting any
                            // earlier cached file.
                            byte buffer[] = new byte[1024];
                            int byteCount;
                            while ((byteCount = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, byteCount);
                            }
                            outputStream.close();
                            inputStream.close();
                        }
                    }
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //Parsing found/downloaded file to initialize Wording
                parseTermsFile(targetFile);
            }

            // Same flow as for the internal term, using the client terms path on the server.
            if (!client.equals("Client")) {
                client = client.toLowerCase();

                String filename = client + ".json";
                File targetFile = new File(context.getCacheDir(), filename);
                long lastModified = targetFile.lastModified();

                try {
                    URL url = new URL("https://baz.partner.example/web/assets/terms/android/client/" + filename);

                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setIfModifiedSince(lastModified);

                    if (urlConnection.getLastModified() > lastModified) {
                        if (urlConnection.getResponseCode() == 200) {
                            InputStream inputStream = urlConnection.getInputStream();
                            FileOutputStream outputStream = new FileOutputStream(targetFile);
                            byte buffer[] = new byte[1024];
                            int byteCount;
                            while ((byteCount = inputStream.read(buffer)) != -1) {
                                outputStream.write(buffer, 0, byteCount);
                            }
                            outputStream.close();
                            inputStream.close();
                        }
                    }
                    urlConnection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //Parsing found/downloaded file to initialize Wording
                parseTermsFile(targetFile);
            }
            return null;
        }

        /**
         * Expects a JSON object whose keys are languages, each mapping to an object of key to
         * string; every language, key and value triple is passed to e_2.a. Example: en mapping a
         * to b gives the single call e_2.a("en", "a", "b").
         */
        private void parseTermsFile(File file) {
            // A file that was never downloaded is skipped quietly.
            if (!file.exists()) return;
            try {
                BinderSdkController.getAppPackageName();
                Resources customRes = BinderSdkController.getInstance().getApplication().getResources();
                FileInputStream fis = new FileInputStream(file);
                String str = org.apache.commons.io.IOUtils.toString(fis, "UTF-8");
                JSONObject object = new JSONObject(str);
                Iterator<String> languages = object.keys();
                while (languages.hasNext()) {
                    String lang = languages.next();
                    JSONObject jsObject = object.getJSONObject(lang);
                    Iterator<String> keys = jsObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String val = jsObject.getString(key);
                        e_2.a(lang, key, val);
                    }
                }
            }
            catch (Exception ex) {
                // A malformed file stops parsing at the first bad entry; entries before it have
                // already been passed to e_2.a.
                ex.printStackTrace();
            }
        }

        /**
         * Runs on the main thread after doInBackground, including after its early return, and
         * completes the caller's callback with null.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (callback != null) {
                callback.onCompleted(null);
            }
        }

    }

    /**
     * Caches for the three interactors that are created once and reused; the other make methods
     * build a fresh object or delegate each time.
     */
    private CallLogServiceImpl callLogsInteractor;
    private ItemApi categoriesInteractor;
    private AuthClient loginInteractor;
}
