package com.teldatix.guardiancloud.envoy;

import java.io.Serializable;
import java.util.List;

/**
 * An envoy's service journal about a wearer, as the server lists it (cmd 80): fastjson fills the
 * public fields by the answer's keys. uid is the envoy's user id and name the envoy's name; url
 * holds the pictures, "|"-separated; fabulous counts the likes and isfabulous is 1 once this
 * account liked it; savedate is in seconds; list holds the latest comments. Passed between
 * screens in an Intent.
 */
public class Journal implements Serializable {
    public long journalid;
    public int did;
    public int uid;
    public String name;
    public String content;
    public String url;
    public int viewnum;
    public int commentnum;
    public int fabulous;
    public int isfabulous;
    public long savedate;
    public List<JournalComment> list;

    public long getJournalid() {
        return journalid;
    }

    public int getDid() {
        return did;
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public int getViewnum() {
        return viewnum;
    }

    public int getCommentnum() {
        return commentnum;
    }

    public int getFabulous() {
        return fabulous;
    }

    public void setFabulous(int fabulous) {
        this.fabulous = fabulous;
    }

    public int getIsfabulous() {
        return isfabulous;
    }

    public void setIsfabulous(int isfabulous) {
        this.isfabulous = isfabulous;
    }

    public long getSavedate() {
        return savedate;
    }

    public List<JournalComment> getList() {
        return list;
    }
}
