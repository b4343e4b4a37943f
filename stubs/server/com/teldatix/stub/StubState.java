package com.teldatix.stub;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the servers' database: what the stand-in servers ({@link StubServers}) hold in memory, and the Java
 * API through which a test or the start puts in what a watch or the back office would (accounts, watches, vitals,
 * alarms, envoys...) and reads what the app sent. Every public method locks this object, as the servers do.
 * <p>
 * Rows live in named tables (lists of JSON objects, each with the keys the app reads):
 * "data1".."data9" vitals by type for cmd 65 (with "did", "savedate"/"measuredate" in seconds), "daily"/"weekly"
 * reports, "alert"/"notice" message lists, "medical" records, "remind" reminders, "fence", "contact" (chat friends,
 * cmds 207-209), "phonebook" (white list, cmds 102/103/152), "listen", "leave"/"chat" watch and family messages,
 * "envoy", "goods" (with "envoyid"), "envoyorder", "envoycomment", "alarmcomment", "journal", "journalcomment",
 * "order" (payments), "payaccount", "fundlog" (mall wallet), "watchlog" (watch wallet).
 */
public final class StubState {
    /** A user of the app. */
    public static final class Account {
        public final int uid;
        public final String phone;
        /** The MD5 of the password, as the app sends it. */
        public String pwd;
        public String token;
        /** cmd 63/64: name, sex, head, phone, idnumber, fullname, birthdate. */
        public final JSONObject profile = new JSONObject();
        /** The mall wallet, in cents. */
        public long money, gross;

        Account(int uid, String phone, String pwd) {
            this.uid = uid;
            this.phone = phone;
            this.pwd = pwd;
            profile.putAll(obj("username", phone, "phone", phone, "name", phone, "sex", 0, "head", "",
                    "idnumber", "", "fullname", "", "birthdate", ""));
        }
    }

    /** Set by the servers: the push server's port, which login answers. */
    public int pushPort;
    final Map<String, Account> accounts = new HashMap<>();
    /** phone → {code, time sent, verified}. */
    final Map<String, Object[]> sms = new HashMap<>();
    /** did → the wearer's member record (MemberBean keys). */
    final Map<Integer, JSONObject> members = new LinkedHashMap<>();
    /** did → (uid → the binding: admin 1/0, memo). */
    final Map<Integer, Map<Integer, JSONObject>> bindings = new HashMap<>();
    final Map<Integer, JSONObject> settings = new HashMap<>();
    final Map<Integer, JSONObject> watchWallets = new HashMap<>();
    /** "history/did", "family/did", "habits/did": the health-record forms as last sent. */
    final Map<String, JSONObject> docs = new HashMap<>();
    final Map<String, List<JSONObject>> tables = new HashMap<>();
    /** Uploaded or put-in files by name, served back on GET of any path ending in that name. */
    public final Map<String, byte[]> files = new HashMap<>();
    /** Pages by path (policies, help, week report, mall); a missing one gets a plain page naming it. */
    public final Map<String, String> pages = new HashMap<>();
    /** The start-screen advert answer (AdverReturn): num, status (0 off, 1 on), list[{content, url, title}]. */
    public JSONObject ad;
    /** The newest app version code on offer; editionupdate answers the URL of file "app.apk" when it is newer. */
    public int apkVersion;
    private final Random random = new Random();
    private int nextId, nextUid;

    StubState() {
        clear();
    }

    public synchronized void clear() {
        accounts.clear();
        sms.clear();
        members.clear();
        bindings.clear();
        settings.clear();
        watchWallets.clear();
        docs.clear();
        tables.clear();
        files.clear();
        pages.clear();
        ad = obj("body", obj("num", 0, "status", 0, "list", new ArrayList<>()));
        apkVersion = 0;
        nextId = 1;
        nextUid = 10001;
    }

    // ---- accounts and watches

    /** An account as registering makes it; returns its uid. */
    public synchronized int addAccount(String phone, String password) {
        return addAccountMd5(phone, md5(password)).uid;
    }

    Account addAccountMd5(String phone, String pwdMd5) {
        Account a = new Account(nextUid++, phone, pwdMd5);
        accounts.put(phone, a);
        return a;
    }

    public synchronized Account account(String phone) {
        return accounts.get(phone);
    }

    public synchronized Account account(int uid) {
        for (Account a : accounts.values()) {
            if (a.uid == uid) {
                return a;
            }
        }
        return null;
    }

    /** The last code "sent" by SMS to this phone, or null. */
    public synchronized String smsCode(String phone) {
        Object[] c = sms.get(phone);
        return c == null ? null : (String) c[0];
    }

    String sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(phone, new Object[]{code, System.currentTimeMillis(), false});
        return code;
    }

    /** 0 when the code is the one sent (and marks the phone verified), 21 when it has expired, 23 when wrong. */
    int checkSms(String phone, String code) {
        Object[] c = sms.get(phone);
        if (c == null || !c[0].equals(code)) {
            return 23;
        }
        if (System.currentTimeMillis() - (Long) c[1] > 10 * 60 * 1000) {
            return 21;
        }
        c[2] = true;
        return 0;
    }

    boolean verified(String phone) {
        Object[] c = sms.get(phone);
        return c != null && (Boolean) c[2];
    }

    /** A watch known to the servers (online), not bound yet; returns its did. */
    public synchronized int addWatch(String imei, int devicetype) {
        int did = 20001 + members.size();
        members.put(did, obj("did", did, "imei", imei, "devicetype", devicetype, "name", "", "fullname", "",
                "head", "", "sex", 0, "age", 0, "height", 0, "weight", 0, "step", 0, "birthdate", "", "idnumber", "",
                "phone", "", "bloodgroup", "", "profession", "", "address", "", "lat", 0, "lng", 0, "one", "",
                "two", "", "communityid", 0, "online", true));
        bindings.put(did, new LinkedHashMap<>());
        settings.put(did, obj("hrs", "08:00:00", "hre", "22:00:00", "hri", 60, "hrupperlimit", 100, "hrlowerlimit", 50,
                "hralarm", 1, "sbpupperlimit", 140, "sbplowerlimit", 90, "dbpupperlimit", 90, "dbplowerlimit", 60,
                "bpalarm", 1, "highbs", 7.0, "lowbs", 3.9, "bsalarm", 1, "hightemp", 37.5, "lowtemp", 36.0,
                "tempalarm", 1, "scs", "08:00:00", "sce", "22:00:00", "sci", 60, "stepcount", 10000,
                "los", "08:00:00", "loe", "22:00:00", "loi", 60, "sls", "22:00:00", "sle", "07:00:00", "sli", 1,
                "sos1", "", "sos2", "", "sos3", "", "soscontent", "", "sdnum1", "", "sdnum2", "", "sdnum3", "",
                "sdnum4", "", "sdname1", "", "sdname2", "", "sdname3", "", "sdname4", "", "sdpic1", "", "sdpic2", "",
                "sdpic3", "", "sdpic4", "", "sedstarttime", "09:00:00", "sedendtime", "18:00:00", "sedstatus", 0,
                "dayreport", 1, "weekreport", 1));
        return did;
    }

    public synchronized void bind(int uid, int did, boolean admin) {
        bindings.get(did).put(uid, obj("admin", admin ? 1 : 0, "memo", ""));
    }

    /** An offline watch answers status 12 to every command that has to reach it. */
    public synchronized void setOnline(int did, boolean online) {
        members.get(did).put("online", online);
    }

    /** The accounts bound to the watch: uid → the binding (admin 1/0, memo). */
    public synchronized Map<Integer, JSONObject> bindings(int did) {
        return bindings.get(did);
    }

    public synchronized JSONObject member(int did) {
        return members.get(did);
    }

    Integer didOfImei(String imei) {
        for (JSONObject m : members.values()) {
            if (m.getString("imei").equals(imei)) {
                return m.getInteger("did");
            }
        }
        return null;
    }

    /** The member as this user sees it: with the admin flag of the binding, named by the user's memo if any. */
    JSONObject memberFor(int uid, int did) {
        JSONObject m = members.get(did).clone();
        JSONObject b = bindings.get(did).get(uid);
        m.put("admin", b.getIntValue("admin"));
        if (!b.getString("memo").isEmpty()) {
            m.put("name", b.getString("memo"));
        }
        m.remove("online");
        return m;
    }

    List<Integer> didsOf(int uid) {
        List<Integer> dids = new ArrayList<>();
        for (Map.Entry<Integer, Map<Integer, JSONObject>> e : bindings.entrySet()) {
            if (e.getValue().containsKey(uid)) {
                dids.add(e.getKey());
            }
        }
        return dids;
    }

    /** The watch settings cmd 68 answers (every key it reads), as cmd 109 left them. */
    public synchronized JSONObject settings(int did) {
        return settings.get(did);
    }

    public synchronized JSONObject doc(String kind, int did) {
        return docs.get(kind + "/" + did);
    }

    // ---- tables

    public synchronized List<JSONObject> rows(String table) {
        return tables.computeIfAbsent(table, k -> new ArrayList<>());
    }

    /** Rows whose key equals the value (compared as text). */
    public synchronized List<JSONObject> rows(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows(table)) {
            if (String.valueOf(value).equals(r.getString(key))) {
                out.add(r);
            }
        }
        return out;
    }

    JSONObject find(String table, String key, Object value) {
        List<JSONObject> r = rows(table, key, value);
        return r.isEmpty() ? null : r.get(0);
    }

    /** Adds a row; a row without "savedate" gets now (seconds). Returns it. */
    public synchronized JSONObject add(String table, JSONObject row) {
        row.putIfAbsent("savedate", now());
        rows(table).add(row);
        return row;
    }

    /** Vitals a watch sent, for the sync cmd 65 (type 1 temperature ... 9 SpO2); "id" and the dates default. */
    public synchronized JSONObject addData(int did, int type, JSONObject row) {
        row.put("did", did);
        row.putIfAbsent("id", id());
        add("data" + type, row);
        row.putIfAbsent("measuredate", row.get("savedate"));
        return row;
    }

    int id() {
        return nextId++;
    }

    // ---- money

    /** Opens the watch wallet of this did with a balance in cents. */
    public synchronized void openWatchWallet(int did, long cents) {
        watchWallets.put(did, obj("status", 1, "user_money", cents, "gross_money", cents, "cash_money", cents,
                "pay_points", 0, "rank_points", 0));
    }

    public synchronized JSONObject watchWallet(int did) {
        return watchWallets.get(did);
    }

    /** The payment of this order has arrived (as the pay provider would tell the server). */
    public synchronized void paid(String orderSn) {
        JSONObject o = find("order", "order_sn", orderSn);
        if (o == null || o.getBooleanValue("paid")) {
            return;
        }
        o.put("paid", true);
        long cents = o.getLongValue("amount");
        switch (o.getString("kind")) {
            case "recharge":
                Account a = account(o.getIntValue("uid"));
                a.money += cents;
                a.gross += cents;
                fundLog(a, cents, "充值", "0");
                break;
            case "watch":
                JSONObject w = watchWallets.get(o.getIntValue("did"));
                w.put("user_money", w.getLongValue("user_money") + cents);
                w.put("gross_money", w.getLongValue("gross_money") + cents);
                add("watchlog", obj("log_id", id(), "did", o.get("did"), "show_money", yuan(cents),
                        "change_time", System.currentTimeMillis(), "change_desc", "充值", "change_type", 0, "status", 1));
                break;
            default:
                find("envoyorder", "orderid", orderSn).put("status", 0);
        }
    }

    String newOrder(String kind, int uid, int did, long cents) {
        String sn = String.valueOf(System.currentTimeMillis() * 1000 + id() % 1000);
        add("order", obj("order_sn", sn, "kind", kind, "uid", uid, "did", did, "amount", cents, "paid", false));
        return sn;
    }

    void fundLog(Account a, long cents, String desc, String type) {
        add("fundlog", obj("uid", a.uid, "log_id", String.valueOf(id()), "user_money", yuan(a.money),
                "frozen_money", "0.00", "show_money", yuan(cents), "rank_points", "0", "pay_points", "0",
                "change_time", String.valueOf(System.currentTimeMillis()), "change_desc", desc, "change_type", type,
                "is_pay", "1", "status", "1", "pic", ""));
    }

    // ---- files and pages

    /** Keeps an upload; returns the URL it is served back at. */
    String putFile(String suffix, byte[] data) {
        String name = "f" + id() + (suffix == null ? "" : suffix);
        files.put(name, data);
        return "http://127.0.0.1/files/" + name;
    }

    /** editionupdate.php's answer: the APK's URL in brackets when a newer version is on offer, else [-1]. */
    String update(int versionCode) {
        return apkVersion > versionCode && files.containsKey("app.apk")
                ? "[\"http://127.0.0.1/files/app.apk\"]" : "[-1]";
    }

    String page(String path) {
        String p = pages.get(path);
        return p != null ? p : "<html><head><meta charset=\"utf-8\"></head><body><h3>" + path + "</h3></body></html>";
    }

    // ---- helpers for the servers

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    /** {"status": 0, "body": body}. */
    static JSONObject ok(Object body) {
        return obj("status", 0, "body", body);
    }

    static JSONObject status(int status) {
        return obj("status", status, "body", new JSONObject());
    }

    static JSONObject list(List<?> rows) {
        return obj("list", rows);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String yuan(long cents) {
        return String.format("%d.%02d", cents / 100, Math.abs(cents % 100));
    }

    /** A number the app sent, possibly as text; null when empty. */
    static Long num(JSONObject o, String key) {
        String s = o.getString(key);
        return s == null || s.trim().isEmpty() ? null : (long) Double.parseDouble(s.trim());
    }

    /**
     * The app's list paging: st/et in seconds ("" = open), d 1 = newer than st (oldest first, as the app prepends),
     * d 0 = from st to before et (newest first), e rows at most.
     */
    static List<JSONObject> page(List<JSONObject> rows, JSONObject body, String dateKey) {
        return page(rows, body, dateKey, 1);
    }

    /** The same, for rows whose date is in units of 1/perSecond s (1000: ms). */
    static List<JSONObject> page(List<JSONObject> rows, JSONObject body, String dateKey, long perSecond) {
        Long st = num(body, "st");
        Long et = num(body, "et");
        boolean newer = body.getIntValue("d") == 1;
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows) {
            long t = r.getLongValue(dateKey) / perSecond;
            if ((st == null || (newer ? t > st : t >= st)) && (et == null || (newer ? t <= et : t < et))) {
                out.add(r);
            }
        }
        out.sort(Comparator.comparingLong(r -> r.getLongValue(dateKey)));
        if (!newer) {
            Collections.reverse(out);
        }
        int e = body.getIntValue("e");
        return e > 0 && out.size() > e ? new ArrayList<>(out.subList(0, e)) : out;
    }

    static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
