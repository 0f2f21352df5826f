/*
 * Holds one launcher entry: id, display text, icon URL, badge text and module type id. The
 * constructor sets these, and only the badge can change afterwards, through setBadge.
 */
package com.melvovio.app.utils;

import android.content.Intent;

public class TCLauncherItem {

    private Intent intent;
    private String id;
    private String text;
    private String iconurl;
    private String badge;
    private String moduleTypeId;

    public TCLauncherItem(String id, String text, String iconurl, String badge, String moduleTypeId) {
        this.id = id;
        this.text = text;
        this.iconurl = iconurl;
        this.badge = badge;
        this.moduleTypeId = moduleTypeId;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getIconurl() {
        return iconurl;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getBadge() {
        return this.badge;
    }

    public String getModuleTypeId() {
        return moduleTypeId;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

}
