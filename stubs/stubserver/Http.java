// Stand-in backend of the carpool service: HTTP front (request parsing, JSON replies, pages, images).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class Http implements HttpHandler {
    final StubServer srv;

    Http(StubServer srv) { this.srv = srv; }

    // missing fields read as ""
    static class Params extends HashMap<String, String> {
        @Override public String get(Object k) { String v = super.get(k); return v == null ? "" : v; }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            Params p = new Params();
            Map<String, StubServer.Upload> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] body = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) multipart(body, ct, p, files);
            else if (body.length > 0) form(new String(body, StandardCharsets.UTF_8), p);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + srv.getHttpPort();
            String base = "http://" + host + "/app2";
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/cp/c")) {
                String html = share(p.get("idx"));
                send(ex, html == null ? 404 : 200, "text/html; charset=UTF-8", html == null ? page("未找到", "<p>该行程不存在。</p>") : html);
                return;
            }
            if (path.startsWith("/app2/")) {
                String sub = path.substring(5);
                if (sub.length() > 1 && sub.endsWith("/")) sub = sub.substring(0, sub.length() - 1);
                if (sub.startsWith("/img/")) {
                    Object[] img = image(sub.substring(5));
                    if (img != null) {
                        send(ex, 200, (String) img[0], (byte[]) img[1]);
                        return;
                    }
                } else {
                    Map<String, Object> r;
                    try {
                        r = srv.api(sub, p, files, base, host);
                    } catch (StubServer.Fail f) {
                        r = StubServer.obj("flag", f.code);
                    }
                    if (r != null) {
                        send(ex, 200, "application/json; charset=UTF-8", json(r));
                        return;
                    }
                    String html = pages(sub, p, base);
                    if (html != null) {
                        send(ex, 200, "text/html; charset=UTF-8", html);
                        return;
                    }
                }
            }
            send(ex, 404, "text/html; charset=UTF-8", page("未找到", "<p>页面不存在。</p>"));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", "error");
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void form(String s, Map<String, String> p) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            try {
                p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    static final Pattern FILE = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    static final Pattern TYPE = Pattern.compile("^content-type:\\s*([^\\r\\n;]+)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, StubServer.Upload> files) {
        String b = ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
        byte[] sep = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int hEnd = indexOf(body, sep, start);
            if (hEnd >= 0 && hEnd < next) {
                String headers = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
                byte[] data = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
                Matcher n = NAME.matcher(headers), f = FILE.matcher(headers), t = TYPE.matcher(headers);
                if (n.find()) {
                    if (!f.find()) p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
                    else if (data.length > 0) {
                        StubServer.Upload u = new StubServer.Upload();
                        u.name = f.group(1);
                        u.type = t.find() ? t.group(1).trim() : "";
                        u.data = data;
                        files.put(n.group(1), u);
                    }
                }
            }
            pos = next;
        }
    }

    static int indexOf(byte[] a, byte[] k, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - k.length; i++) {
            for (int j = 0; j < k.length; j++) if (a[i + j] != k[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON writer ----
    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    static void write(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            for (int i = 0; i < ((List<?>) o).size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, ((List<?>) o).get(i));
            }
            sb.append(']');
        } else if (o instanceof Number) {
            sb.append(o);
        } else {
            String s = o == null ? "" : o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    // ---- pages and images ----
    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    Object[] image(String name) {
        synchronized (srv) {
            if (name.equals("advert.png") && !srv.images.containsKey(name)) {
                BufferedImage img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
                for (int y = 0; y < 640; y++)
                    for (int x = 0; x < 360; x++) img.setRGB(x, y, (40 + y / 5) << 16 | (120 + x / 4) << 8 | 200);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    ImageIO.write(img, "png", out);
                } catch (IOException e) {
                    return null;
                }
                srv.images.put(name, new Object[]{"image/png", out.toByteArray()});
            }
            return srv.images.get(name);
        }
    }

    String state(StubServer.Boarding b) {
        if (b.ended) return b.paid ? "已完成" : "已取消";
        switch (b.flg) {
            case "21": return "司机已接单";
            case "33": return "司机已到达";
            case "70": return "待付款";
            default: return "等待司机";
        }
    }

    String share(String idx) {
        synchronized (srv) {
            StubServer.Boarding b = srv.boardings.get(StubServer.num(idx, -1));
            if (b == null) return null;
            return page("拼车行程", "<h3>拼车行程</h3><p>出发时间：" + esc(b.trandate) + "</p><p>" + esc(srv.titles(b.start)) + " → "
                    + esc(srv.titles(b.destination)) + "</p><p>人数：" + b.people + "</p><p>状态：" + state(b) + "</p>");
        }
    }

    String pages(String sub, Params p, String base) {
        synchronized (srv) {
            switch (sub) {
                case "/com/notice":
                    return page("公告", "<h3>公告</h3><ul><li>欢迎使用拼车服务。</li><li>请在出发前30分钟到达上车地点。</li></ul>");
                case "/com/comments": {
                    StubServer.User u = srv.sessions.get(p.get("ltk"));
                    if (u == null) return page("评价", "<p>请先登录。</p>");
                    StringBuilder sb = new StringBuilder("<h3>我的行程评价</h3><ul>");
                    for (StubServer.Boarding b : srv.boardings.descendingMap().values())
                        if (b.user == u && b.ended)
                            sb.append("<li>").append(esc(b.trandate)).append(" ").append(esc(srv.titles(b.start))).append(" → ")
                                    .append(esc(srv.titles(b.destination))).append("（").append(state(b)).append("）</li>");
                    return page("评价", sb.append("</ul>").toString());
                }
                case "/help_p.php":
                    return page("帮助", "<h3>帮助</h3><p>选择出发地和目的地，发布行程，等待司机接单。</p>");
                case "/com/help/c":
                    return page("使用说明", "<h3>使用说明</h3><ol><li>选择出发地和目的地</li><li>设置时间和人数，发布行程</li>"
                            + "<li>选择司机并等待接单</li><li>上车，到达后付款</li></ol><a href=\"" + base + "/com/back.php\">开始使用</a>");
                case "/com/back.php":
                    return page("返回", "<p>返回应用。</p>");
                case "/com/income_channel":
                    return page("注册渠道", "<h3>您是从哪里知道我们的？</h3><form method=\"get\" action=\"" + base + "/com/income_channel/fin.php\">"
                            + "<input type=\"hidden\" name=\"uid\" value=\"" + esc(p.get("uid")) + "\">"
                            + "<p><label><input type=\"radio\" name=\"channel\" value=\"friend\" checked>朋友推荐</label></p>"
                            + "<p><label><input type=\"radio\" name=\"channel\" value=\"wechat\">微信</label></p>"
                            + "<p><label><input type=\"radio\" name=\"channel\" value=\"store\">应用商店</label></p>"
                            + "<p><label><input type=\"radio\" name=\"channel\" value=\"other\">其他</label></p>"
                            + "<button type=\"submit\">提交</button></form>");
                case "/com/income_channel/fin.php": {
                    StubServer.User u = srv.passengers.get(p.get("uid"));
                    if (u != null) u.channel = p.get("channel");
                    return page("谢谢", "<p>谢谢！</p>");
                }
                default:
                    return null;
            }
        }
    }
}
