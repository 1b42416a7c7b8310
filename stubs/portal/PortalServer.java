// Local stand-in for the game portal's server, for testing on this machine: the subscription check
// always answers "not a member" (code 400), the news request the bytes of the news file given as the
// second argument, unchanged, or "no news" (code 1) without one, and the time upload ranks the
// submitted times among those received since start. Run: java portal.PortalServer 18080 [news file]
package portal;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class PortalServer implements HttpHandler {
    // distinct times (ms) received for records ch3..ch7
    private final List<TreeSet<Integer>> times = new ArrayList<TreeSet<Integer>>();
    // the reply to the news request
    private final byte[] news;

    private PortalServer(byte[] news) {
        this.news = news;
        for (int i = 0; i < 5; i++) times.add(new TreeSet<Integer>());
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = "";
        byte[] bytes = null;
        int status = 200;
        if (path.endsWith(".certification_vc")) {
            body = "400";
        } else if (path.endsWith(".applinews")) {
            bytes = news;
        } else if (path.endsWith(".ul")) {
            body = rank(ex.getRequestURI().getRawQuery());
            if (body == null) {
                status = 400;
                body = "";
            }
        } else {
            status = 404;
        }
        if (bytes == null) bytes = body.getBytes("ISO-8859-1");
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * "0,year,month,day" then "players,rank" for each record, as the game parses it; null when a
     * time is missing or not a number.
     */
    private synchronized String rank(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        int[] sent = new int[5];
        try {
            for (int i = 0; i < 5; i++) sent[i] = Integer.parseInt(params.get("ch" + (i + 3)));
        } catch (NumberFormatException e) {
            return null;
        }
        Calendar now = Calendar.getInstance();
        StringBuilder reply = new StringBuilder("0,").append(now.get(Calendar.YEAR))
            .append(',').append(now.get(Calendar.MONTH) + 1).append(',').append(now.get(Calendar.DATE));
        for (int i = 0; i < 5; i++) {
            TreeSet<Integer> set = times.get(i);
            set.add(sent[i]);
            reply.append(',').append(set.size()).append(',').append(set.headSet(sent[i]).size() + 1);
        }
        return reply.toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        byte[] news = args.length > 1 ? Files.readAllBytes(Paths.get(args[1])) : "1".getBytes("ISO-8859-1");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new PortalServer(news));
        server.start();
        System.out.println("Portal stand-in at http://127.0.0.1:" + port + "/");
    }
}
