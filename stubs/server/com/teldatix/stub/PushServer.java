package com.teldatix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.teldatix.stub.StubState.obj;

/**
 * Stand-in for the push server: a TCP connection per app, frames of 0x8D, a type byte, a 4-byte big-endian length
 * and UTF-8 JSON ({cmd, seqnum, ...}). It knows the app by its hello (cmd 20, with the envelope's user and token),
 * answers the heartbeat (21), keeps and acknowledges the messages the app sends to a watch (199 leave message,
 * 200 family message) and answers their fetches (198, 201) from what it holds. Its Java API sends the server's
 * pushes: cmd 172 (alarms, settings results, binds, new messages; the subcmds of config/Constants) and 214 kick-out,
 * and drops an app's connection as a failing network does.
 */
public final class PushServer {
    private final StubState state;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    /** Every frame the apps sent (hello, heartbeats, messages), oldest first. */
    public final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private int seqnum;

    private static final class Conn {
        final Socket socket;
        int uid;

        Conn(Socket socket) {
            this.socket = socket;
        }
    }

    PushServer(StubState state) {
        this.state = state;
    }

    /** Listens on a free port of 127.0.0.1; returns it. */
    int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        daemon(() -> {
            try {
                while (true) {
                    Conn c = new Conn(server.accept());
                    conns.add(c);
                    daemon(() -> read(c));
                }
            } catch (IOException closed) {
                // the stand-in was closed
            }
        });
        return server.getLocalPort();
    }

    void close() {
        try {
            server.close();
            for (Conn c : conns) {
                c.socket.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-push");
        t.setDaemon(true);
        t.start();
    }

    private void read(Conn c) {
        try (Socket s = c.socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            while (true) {
                byte flag = in.readByte();
                in.readByte();
                byte[] json = new byte[in.readInt()];
                in.readFully(json);
                if (flag != (byte) 0x8D) {
                    break;
                }
                JSONObject msg = JSON.parseObject(new String(json, StandardCharsets.UTF_8));
                received.add(msg);
                synchronized (state) {
                    handle(c, msg);
                }
            }
        } catch (IOException gone) {
            // the app closed the connection
        } finally {
            conns.remove(c);
        }
    }

    private void handle(Conn c, JSONObject msg) {
        int cmd = msg.getIntValue("cmd");
        Object b = msg.get("body");
        JSONObject body = b instanceof JSONObject ? (JSONObject) b : new JSONObject();
        if (cmd == 20) {
            StubState.Account a = state.account(msg.getIntValue("user"));
            boolean valid = a != null && a.token != null && a.token.equals(msg.getString("token"));
            c.uid = valid ? a.uid : 0;
            return;
        }
        int did = body.getIntValue("did");
        if (c.uid == 0 || did != 0 && !state.bindings.getOrDefault(did, java.util.Collections.emptyMap()).containsKey(c.uid)) {
            return;
        }
        switch (cmd) {
            case 21:
                write(c, frame(21, ""));
                break;
            case 199: // a message for the watch (leave messages), or for the family group (200)
            case 200: {
                JSONObject row = state.add(cmd == 199 ? "leave" : "chat", obj("did", did, "msgid", state.id(),
                        "category", body.get("category"), "content", body.get("content"), "length", body.get("length"),
                        "senddate", body.get("sendtime"), "sendid", String.valueOf(c.uid), "type", 1));
                write(c, frame(cmd, obj("mid", body.get("mid"), "msgid", row.get("msgid"), "servertime", row.get("savedate"))));
                break;
            }
            case 198: // messages saved after st
            case 201: {
                body.put("d", 1);
                List<JSONObject> rows = StubState.page(state.rows(cmd == 198 ? "leave" : "chat", "did", did), body, "savedate");
                write(c, frame(cmd, obj("did", did, "list", rows)));
                break;
            }
            default:
                break;
        }
    }

    // ---- Java API

    /** A server push (cmd 172) about the watch, to every app connected for an account bound to it. */
    public void push(int did, int subcmd, String title, String text, JSONObject extra) {
        synchronized (state) {
            JSONObject body = obj("subcmd", subcmd, "did", did);
            if (extra != null) {
                body.putAll(extra);
            }
            JSONObject msg = frame(172, body);
            msg.put("aps", obj("alert", obj("title", title, "body", text)));
            send(did, msg);
        }
    }

    /**
     * An alarm the watch raised (subcmd 1 blood pressure, 2 glucose, 3 heart rate, 4 fence exit, 5 SOS,
     * 10 low battery, 55 temperature): kept for the alarm list (cmd 139), then pushed.
     */
    public void alarm(int did, int subcmd, String title, String text) {
        synchronized (state) {
            long now = StubState.now();
            state.add("alert", obj("did", did, "alertid", state.id(), "alerttime", now, "alerttype", subcmd,
                    "alertuin", state.member(did).getString("imei"), "content", text, "contenttype", 0, "staus", 0,
                    "title", title, "servertime", now));
            push(did, subcmd, title, text, null);
        }
    }

    /** The watch's answer to a setting (subcmd 9, 11-20, 42 of config/Constants): message 0 = done. */
    public void settingsResult(int did, int subcmd, int message) {
        push(did, subcmd, "设置结果", message == 0 ? "设置成功" : "设置失败", obj("message", message));
    }

    /** A leave message the watch sent (category 1 text, 3 voice with its URL): kept for cmd 198, announced (subcmd 41). */
    public JSONObject watchMessage(int did, int category, String content, int length) {
        synchronized (state) {
            JSONObject row = state.add("leave", obj("did", did, "msgid", state.id(), "category", category,
                    "content", content, "length", length, "senddate", StubState.now(),
                    "sendid", state.member(did).getString("imei"), "type", 2));
            push(did, 41, "新留言", category == 1 ? content : "语音留言", obj("messageid", row.get("msgid")));
            return row;
        }
    }

    /** Tells the app of this account that it was logged in elsewhere (cmd 214). */
    public void kickOut(int uid) {
        for (Conn c : conns) {
            if (c.uid == uid) {
                write(c, frame(214, ""));
            }
        }
    }

    /** Closes the connection of the app of this account, as a failing network does. */
    public void drop(int uid) {
        for (Conn c : conns) {
            if (c.uid == uid) {
                try {
                    c.socket.close();
                } catch (IOException ignored) {
                    // closed anyway
                }
            }
        }
    }

    /** Any frame, to every app connected for an account bound to the watch. */
    public void send(int did, JSONObject frame) {
        synchronized (state) {
            for (Conn c : conns) {
                if (state.bindings.getOrDefault(did, java.util.Collections.emptyMap()).containsKey(c.uid)) {
                    write(c, frame);
                }
            }
        }
    }

    /** Whether an app is connected and said hello for this account. */
    public boolean connected(int uid) {
        for (Conn c : conns) {
            if (c.uid == uid) {
                return true;
            }
        }
        return false;
    }

    private JSONObject frame(int cmd, Object body) {
        return obj("cmd", cmd, "seqnum", ++seqnum, "body", body);
    }

    private static void write(Conn c, JSONObject msg) {
        byte[] json = msg.toJSONString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer frame = ByteBuffer.allocate(6 + json.length).put((byte) 0x8D).put((byte) 1).putInt(json.length).put(json);
        try {
            OutputStream out = c.socket.getOutputStream();
            synchronized (c) {
                out.write(frame.array());
                out.flush();
            }
        } catch (IOException gone) {
            // the app went away; its reader thread drops it
        }
    }
}
