/*
 * Stand-in for the push SDK's core transport to the push server, which can't be had here.
 * Nothing goes out: what the SDK sends (onEvent reports, sendData packets) is kept in lists a
 * caller can read, and a caller plays the server's answer to a report's pending callback.
 * It answers nothing by itself.
 */
package cn.jiguang.privates.core.api;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class JCorePrivatesApi {

    /** Receives the server's answer to a report. */
    public interface Callback {
        void onResult(String content);
    }

    /** A report handed to onEvent. */
    public static final class Event {
        public final String sdk;
        public final int cmd;
        public final JSONObject content;
        private Callback callback;

        Event(String sdk, int cmd, JSONObject content, Callback callback) {
            this.sdk = sdk;
            this.cmd = cmd;
            this.content = content;
            this.callback = callback;
        }

        /** Plays the server's answer to this report; false when no callback waits for one. */
        public synchronized boolean answer(String content) {
            Callback pending = callback;
            callback = null;
            if (pending == null) {
                return false;
            }
            pending.onResult(content);
            return true;
        }
    }

    /** A packet handed to sendData. */
    public static final class Packet {
        public final String sdk;
        public final int cmd;
        public final int ver;
        public final long rid;
        public final byte[] body;

        Packet(String sdk, int cmd, int ver, long rid, byte[] body) {
            this.sdk = sdk;
            this.cmd = cmd;
            this.ver = ver;
            this.rid = rid;
            this.body = body;
        }
    }

    public static final List<Event> EVENTS = new CopyOnWriteArrayList<>();
    public static final List<Packet> PACKETS = new CopyOnWriteArrayList<>();

    public static void onEvent(Context context, String sdk, int cmd, String action, String extra, JSONObject content) {
        onEvent(context, sdk, cmd, action, extra, content, null);
    }

    public static void onEvent(Context context, String sdk, int cmd, String action, String extra, JSONObject content, Callback callback) {
        EVENTS.add(new Event(sdk, cmd, content, callback));
    }

    public static void sendData(Context context, String sdk, int cmd, int ver, long rid, byte[] body) {
        PACKETS.add(new Packet(sdk, cmd, ver, rid, body));
    }
}
