/*
 * Holds a bot's name and url and looks up its description on demand: getDescription asks the
 * profile interactor for a tag name keyed by the url and stores the answer in description.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.service.Callback;
import com.belrazo.binder.service.MyProfileInteractorImpl;

public class Bot extends EntityBase {

    private String name;

    private String url;

    private String description;

    /**
     * Returns description as it stands at return time. The answer is written to the field only
     * when onCompleted runs, so it shows up here only if the callback has already run, and
     * otherwise on a later call. An empty or null url skips the lookup, and an error leaves the
     * field unchanged.
     */
    public String getDescription() {
        if (!org.apache.commons.lang3.StringUtils.isEmpty(url)) {
            MyProfileInteractorImpl.getInstance().fetchTagName(url,
                    new Callback<String>() {

                        @Override
                        public void onCompleted(String result) {
                            description = result;
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                        }
                    });
        }
        return description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append("Bot{");
        sb.append("mName='").append(name).append('\'');
        sb.append(", mUrl='").append(url).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
