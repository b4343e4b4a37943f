package com.teldatix.guardiancloud.envoy;

import java.io.Serializable;

/**
 * A comment on a journal, as the server lists it (cmd 83, and inside Journal.list): fastjson
 * fills the public fields by the answer's keys. head is the writer's picture URL, url the
 * comment's pictures ("|"-separated), savedate in seconds.
 */
public class JournalComment implements Serializable {
    public String name;
    public String head;
    public String content;
    public String url;
    public long savedate;

    public String getName() {
        return name;
    }

    public String getHead() {
        return head;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }

    public long getSavedate() {
        return savedate;
    }
}
