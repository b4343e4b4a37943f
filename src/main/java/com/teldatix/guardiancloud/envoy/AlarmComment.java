package com.teldatix.guardiancloud.envoy;

/**
 * An envoy's handling of one of a wearer's alarms, as the server lists it (cmd 85): fastjson
 * fills the public fields by the answer's keys. type is the alarm (1 SOS, 2 fence, 3 heart rate,
 * 4 blood pressure, 5 blood glucose), way an index into handle_method_array, url a picture; the
 * dates are in seconds. score (0-100) and isscore (1 once rated) are the account's rating.
 */
public class AlarmComment {
    public long id;
    public int envoyuid;
    public int did;
    public int type;
    public String content;
    public int way;
    public long warningdate;
    public long intervenedate;
    public String url;
    public int score;
    public int isscore;
    public long savedate;

    public long getId() {
        return id;
    }

    public int getEnvoyuid() {
        return envoyuid;
    }

    public int getDid() {
        return did;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getWay() {
        return way;
    }

    public long getWarningdate() {
        return warningdate;
    }

    public long getIntervenedate() {
        return intervenedate;
    }

    public String getUrl() {
        return url;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getIsscore() {
        return isscore;
    }

    public void setIsscore(int isscore) {
        this.isscore = isscore;
    }

    public long getSavedate() {
        return savedate;
    }
}
