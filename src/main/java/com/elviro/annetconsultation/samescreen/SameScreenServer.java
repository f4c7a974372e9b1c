/*
 * Keeps one process-wide TCP connection to the same-screen server and exchanges newline-delimited
 * JSON messages over it. startConnectServer opens the socket and starts a daemon reader thread.
 * EnterRemoteRoom sends an enter request and blocks until that thread hands back the reply code
 * through enterLock. Tasks flow both ways only while serving is on: sendTask checks it before
 * writing, and the reader checks it before calling the listener. Switching the meeting off sends
 * leave and closes the connection. Instance-synchronized methods guard the socket fields and the
 * flags, while enterLock alone guards enterCode.
 */
package com.elviro.annetconsultation.samescreen;

import com.elviro.annetconsultation.bean.ScreenTask;
import com.elviro.annetconsultation.util2.LogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * 同屏服务器的连接：会诊中各专家进入以会诊号为名的房间，一方的操作（切换页面、翻图、调窗等，ScreenTask）
 * 经服务器转给房间里的其他人。与服务器之间每行一条JSON消息：
 * {"cmd":"enter",orgCode,userId,roomId,roomKey} 答 {"cmd":"enter","code":n}；{"cmd":"task","task":{...}} 双向转发；
 * {"cmd":"leave"}。地址由 {app}/version/getScreen 给出。
 */
public class SameScreenServer {
    /** 收到房间里其他人的同屏任务 */
    public interface TaskListener {
        void onTask(ScreenTask task);
    }

    private static final SameScreenServer INSTANCE = new SameScreenServer();
    private static final Gson GSON = new Gson();

    private Socket socket;
    private Writer writer;
    private BufferedReader reader;
    /** 是否在同屏会议中（已进入房间） */
    private boolean meeting = false;
    /** 是否响应同屏（发出并接收同屏任务） */
    private boolean serving = false;
    private TaskListener listener;
    private final Object enterLock = new Object();
    private Integer enterCode;

    public static SameScreenServer getInstance() {
        return INSTANCE;
    }

    /**
     * 连接同屏服务器。
     *
     * @param timeoutSeconds 连接超时（秒）
     * @param readTimeoutMs  等待服务器答复的单次读超时（毫秒）
     */
    public synchronized boolean startConnectServer(String ip, int port, int timeoutSeconds, int readTimeoutMs) {
        // Drops any earlier connection first. Its reader thread then finds the reader field
        // replaced and leaves the new connection open.
        close();
        try {
            Socket s = new Socket();
            // The timeout is given in seconds; for example, 5 becomes 5000 ms.
            s.connect(new InetSocketAddress(ip, port), timeoutSeconds * 1000);
            // Zero means reads never time out, so the reader thread blocks until a line arrives or
            // the socket is closed.
            s.setSoTimeout(0);
            socket = s;
            writer = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
            reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            Thread t = new Thread(this::readLoop, "same-screen");
            // As a daemon, the reader thread does not keep the process alive.
            t.setDaemon(true);
            t.start();
            return true;
        } catch (Exception e) {
            LogUtils.logMessage("同屏服务器连接失败：" + e);
            // Resets the fields, so writer stays null and later sends return false.
            close();
            return false;
        }
    }

    /**
     * 进入房间；返回服务器的结果码（0 进入成功，2 已在房间，3 新建房间；-1 未连接或无答复）。
     */
    public int EnterRemoteRoom(String orgCode, String userId, String roomId, String roomKey) {
        JsonObject msg = new JsonObject();
        msg.addProperty("cmd", "enter");
        msg.addProperty("orgCode", orgCode);
        msg.addProperty("userId", userId);
        msg.addProperty("roomId", roomId);
        msg.addProperty("roomKey", roomKey);
        // Calls are serialised on enterLock. enterCode is cleared before sending, so the wait
        // below ends only once readLoop stores a code.
        synchronized (enterLock) {
            enterCode = null;
            if (!send(msg)) {
                return -1;
            }
            // Waits at most 10 s in 500 ms slices. wait releases enterLock so the reader thread
            // can store the code and notify.
            long end = System.currentTimeMillis() + 10000;
            while (enterCode == null && System.currentTimeMillis() < end) {
                try {
                    enterLock.wait(500);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag before giving up with -1.
                    Thread.currentThread().interrupt();
                    return -1;
                }
            }
            return enterCode == null ? -1 : enterCode;
        }
    }

    public synchronized Boolean getIsSameScreenServerIng() {
        // Also false after close, even when serving is still set.
        return serving && socket != null;
    }

    public synchronized void setResponseState(boolean serving) {
        this.serving = serving;
    }

    /** 结束会议时离开房间并断开 */
    public synchronized void setMeetingState(boolean meeting) {
        this.meeting = meeting;
        // close nulls writer, so leave has to be sent before it.
        if (!meeting && socket != null) {
            JsonObject msg = new JsonObject();
            msg.addProperty("cmd", "leave");
            send(msg);
            close();
        }
    }

    public synchronized boolean isMeeting() {
        return meeting;
    }

    public synchronized void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    /** 把本端的同屏任务发给房间里的其他人；未响应同屏时不发 */
    public boolean sendTask(ScreenTask task) {
        if (!getIsSameScreenServerIng()) {
            return false;
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("cmd", "task");
        msg.add("task", GSON.toJsonTree(task));
        return send(msg);
    }

    private synchronized boolean send(JsonObject msg) {
        if (writer == null) {
            return false;
        }
        try {
            // The trailing newline ends the message for the peer's line reader. The flush pushes
            // it out at once.
            writer.write(msg.toString() + "\n");
            writer.flush();
            return true;
        } catch (Exception e) {
            LogUtils.logMessage("同屏消息发送失败：" + e);
            return false;
        }
    }

    private void readLoop() {
        // A local copy pins this loop to its own connection even if a reconnect replaces the
        // field.
        BufferedReader in = reader;
        try {
            String line;
            while (in != null && (line = in.readLine()) != null) {
                // A line that is not a JSON object throws, which ends the loop and closes the
                // connection in finally.
                JsonObject msg = new JsonParser().parse(line).getAsJsonObject();
                String cmd = msg.has("cmd") ? msg.get("cmd").getAsString() : "";
                if ("enter".equals(cmd)) {
                    synchronized (enterLock) {
                        // An enter reply without a code also throws and ends the connection.
                        enterCode = msg.get("code").getAsInt();
                        enterLock.notifyAll();
                    }
                } else if ("task".equals(cmd)) {
                    TaskListener l;
                    // The listener is read under the lock but called outside it, on this reader
                    // thread.
                    synchronized (this) {
                        l = serving ? listener : null;
                    }
                    if (l != null) {
                        l.onTask(GSON.fromJson(msg.get("task"), ScreenTask.class));
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logMessage("同屏连接已断开：" + e);
        } finally {
            synchronized (this) {
                // Closes only if the fields still belong to this loop's connection, not a newer
                // one.
                if (reader == in) {
                    close();
                }
            }
        }
    }

    private synchronized void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ignored) {
            // already closed
        }
        // The fields are cleared even when socket.close throws.
        socket = null;
        writer = null;
        reader = null;
    }
}
