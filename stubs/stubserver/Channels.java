// Stand-in backend of the carpool service: TCP channel 1 (positions) and channel 2 (connect/notify).
package stubserver;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class Channels {
    // frame: STX, mkind (0 driver, 1 passenger), cmd, int32 big-endian length N, N payload bytes, ETX
    static final int CMD_LOC = 0x01, CMD_LOC_RES = 0x11, CMD_NOTI = 0x02, CMD_CONN = 0x03, CMD_ERROR = 0xFF;

    static class Conn {
        final Socket socket;
        Long key; // channel 2: registered (mkind, id)
        Conn(Socket s) { socket = s; }

        synchronized void send(int mkind, int cmd, byte[] payload) {
            ByteBuffer bb = ByteBuffer.allocate(payload.length + 8);
            bb.put((byte) 2).put((byte) mkind).put((byte) cmd).putInt(payload.length).put(payload).put((byte) 3);
            try {
                OutputStream o = socket.getOutputStream();
                o.write(bb.array());
                o.flush();
            } catch (IOException ignored) {
            }
        }
    }

    final StubServer srv;
    final ServerSocket loc, noti;
    final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    final Map<Long, float[]> positions = new ConcurrentHashMap<>();
    final Map<Long, Conn> registered = new ConcurrentHashMap<>();

    static long key(int mkind, int id) { return ((long) mkind << 32) | (id & 0xFFFFFFFFL); }

    Channels(StubServer srv, int locPort, int notiPort) throws IOException {
        this.srv = srv;
        loc = listen(locPort);
        try {
            noti = listen(notiPort);
        } catch (IOException e) {
            loc.close();
            throw e;
        }
        acceptLoop(loc, true);
        acceptLoop(noti, false);
    }

    static ServerSocket listen(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress("127.0.0.1", port));
        return s;
    }

    final List<Thread> acceptors = new ArrayList<>();

    Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        t.start();
        return t;
    }

    void acceptLoop(final ServerSocket ss, final boolean positions) {
        acceptors.add(daemon(() -> {
            while (!ss.isClosed()) {
                try {
                    final Socket s = ss.accept();
                    open.add(s);
                    daemon(() -> serve(s, positions), "stubserver-conn");
                } catch (IOException ignored) {
                }
            }
        }, "stubserver-accept-" + ss.getLocalPort()));
    }

    void serve(Socket s, boolean positions) {
        Conn c = new Conn(s);
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            for (int b; (b = in.read()) >= 0; ) {
                if (b != 2) continue; // resync on the next STX
                int mkind = in.readUnsignedByte(), cmd = in.readUnsignedByte(), n = in.readInt();
                if (n < 0 || n > 2097152) continue;
                byte[] payload = new byte[n];
                in.readFully(payload);
                if (in.read() != 3) continue;
                if (positions) onLoc(c, mkind, cmd, ByteBuffer.wrap(payload));
                else onNoti(c, mkind, cmd, ByteBuffer.wrap(payload));
            }
        } catch (IOException ignored) {
        } finally {
            if (c.key != null) registered.remove(c.key, c);
            open.remove(s);
            try { s.close(); } catch (IOException ignored) { }
        }
    }

    // LOC {id, lat, lon, n, n ids}: store the sender's place, answer with the asked ids' places of the other kind
    void onLoc(Conn c, int mkind, int cmd, ByteBuffer p) {
        if (cmd != CMD_LOC || p.remaining() < 16) return;
        int id = p.getInt();
        float lat = p.getFloat(), lon = p.getFloat();
        int n = p.getInt();
        if (lat != 0 || lon != 0) positions.put(key(mkind, id), new float[]{lat, lon});
        List<int[]> found = new ArrayList<>();
        for (int i = 0; i < n && p.remaining() >= 4; i++) {
            int asked = p.getInt();
            float[] pos = positions.get(key(1 - mkind, asked));
            if (pos != null) found.add(new int[]{asked, Float.floatToIntBits(pos[0]), Float.floatToIntBits(pos[1])});
        }
        ByteBuffer out = ByteBuffer.allocate(4 + 12 * found.size());
        out.putInt(found.size());
        for (int[] f : found) out.putInt(f[0]).putInt(f[1]).putInt(f[2]);
        c.send(mkind, CMD_LOC_RES, out.array());
    }

    void onNoti(Conn c, int mkind, int cmd, ByteBuffer p) {
        if (cmd == CMD_CONN && p.remaining() >= 4) {
            int id = p.getInt();
            boolean known = srv.known(mkind, id);
            if (known) {
                if (c.key != null) registered.remove(c.key, c);
                c.key = key(mkind, id);
                registered.put(c.key, c);
            }
            c.send(mkind, CMD_ERROR, new byte[]{(byte) (known ? 0x00 : 0x01)});
        } else if (cmd == CMD_NOTI && c.key != null) {
            int from = (int) (long) c.key;
            int kind = (int) (c.key >>> 32);
            for (int to : srv.notiTargets(kind, from)) notify(1 - kind, to);
        }
    }

    // server-originated notice (cmd 2, empty payload) on channel 2
    void notify(int mkind, int id) {
        Conn c = registered.get(key(mkind, id));
        if (c != null) c.send(mkind, CMD_NOTI, new byte[0]);
    }

    void close() {
        try { loc.close(); } catch (IOException ignored) { }
        try { noti.close(); } catch (IOException ignored) { }
        synchronized (open) {
            for (Socket s : open) try { s.close(); } catch (IOException ignored) { }
            open.clear();
        }
        registered.clear();
        // the port is released only once the blocked accept returns
        for (Thread t : acceptors) try { t.join(2000); } catch (InterruptedException ignored) { }
    }
}
