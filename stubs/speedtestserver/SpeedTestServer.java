package speedtestserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for a speed-test service, which cannot be reached here; own code written from what the
 * app's speed test asks (speetesta.SpeedTesterHand, TestDownloder, Http). JDK only, bound to
 * 127.0.0.1, speaking TLS with a self-signed certificate for 127.0.0.1 and localhost.
 *
 * It serves, from its data:
 * - /speedtest-config.php: the own location, {@code <client lat=".." lon=".."/>};
 * - /speedtest-servers-static.php: the server list, each {@code <server url=".." lat lon name
 *   country cc sponsor id host/>}; every listed server is a folder /sN/ of this same server;
 * - /sN/randomWxH.jpg: W*H bytes, or a 500 answer for a server whose downloads fail;
 * - /sN/upload.php: reads the whole post and answers "size=" with its length, or a 500 answer
 *   for a server whose uploads fail.
 *
 * The data is text, one entry a line ('#' starts a comment):
 *   client;LAT;LON
 *   server;LAT;LON;PLACE;COUNTRY;CC;NAME[;fail|;failupload]
 *
 * The certificate's keystore (PKCS12) is the file named by javax.net.ssl.trustStore, with the
 * password javax.net.ssl.trustStorePassword: the same file is the clients' trust store. It is made
 * with the JDK's keytool when missing.
 *
 * Run: java -Djavax.net.ssl.trustStore=FILE -Djavax.net.ssl.trustStorePassword=PASS
 *      speedtestserver.SpeedTestServer PORT DATAFILE
 * and point the app at it with -Dspeedtest.source=https://127.0.0.1:PORT/
 */
public class SpeedTestServer {

    private static final Pattern FILE = Pattern.compile("/s(\\d+)/random(\\d+)x(\\d+)\\.jpg");
    private static final Pattern UPLOAD = Pattern.compile("/s(\\d+)/upload\\.php");

    private final String clientLat;
    private final String clientLon;
    private final List<String[]> servers = new ArrayList<>();
    private final byte[] noise = new byte[64 * 1024];
    private HttpsServer server;
    private ExecutorService executor;

    public SpeedTestServer(String data) {
        String[] client = null;
        for (String line : data.split("\n")) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] fields = line.split(";");
            if (fields[0].equals("client")) client = fields;
            else if (fields[0].equals("server")) servers.add(fields);
            else throw new IllegalArgumentException("unknown entry: " + line);
        }
        if (client == null) throw new IllegalArgumentException("no client line");
        clientLat = client[1];
        clientLon = client[2];
        new Random(1).nextBytes(noise);
    }

    /** Starts serving on 127.0.0.1 at that port (0 picks a free one); returns the base address. */
    public synchronized String start(int port) throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "speedtestserver");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        return base();
    }

    public String base() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Matcher file = FILE.matcher(path);
        Matcher upload = UPLOAD.matcher(path);
        if (path.equals("/speedtest-config.php")) {
            send(exchange, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings><client ip=\"127.0.0.1\" lat=\""
                    + clientLat + "\" lon=\"" + clientLon + "\" isp=\"loopback\"/></settings>\n");
        } else if (path.equals("/speedtest-servers-static.php")) {
            int port = server.getAddress().getPort();
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings><servers>\n");
            for (int i = 0; i < servers.size(); i++) {
                String[] s = servers.get(i);
                // host is in the service's usual "name:8080" form, which the app strips for its
                // ping; a ping needs no port.
                xml.append("<server url=\"http://127.0.0.1:").append(port).append("/s").append(i + 1)
                        .append("/upload.php\" lat=\"").append(attr(s[1])).append("\" lon=\"").append(attr(s[2]))
                        .append("\" name=\"").append(attr(s[3])).append("\" country=\"").append(attr(s[4]))
                        .append("\" cc=\"").append(attr(s[5])).append("\" sponsor=\"").append(attr(s[6]))
                        .append("\" id=\"").append(i + 1).append("\" host=\"127.0.0.1:8080\"/>\n");
            }
            send(exchange, 200, xml.append("</servers></settings>\n").toString());
        } else if (file.matches() && listed(file.group(1))) {
            String[] s = servers.get(Integer.parseInt(file.group(1)) - 1);
            if (s.length > 7 && s[7].equals("fail")) {
                send(exchange, 500, "download failed\n");
                return;
            }
            long length = Long.parseLong(file.group(2)) * Long.parseLong(file.group(3));
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, length);
            try (OutputStream out = exchange.getResponseBody()) {
                for (long left = length; left > 0; left -= noise.length) {
                    out.write(noise, 0, (int) Math.min(noise.length, left));
                }
            }
        } else if (upload.matches() && listed(upload.group(1)) && exchange.getRequestMethod().equals("POST")) {
            long size = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = exchange.getRequestBody()) {
                for (int n; (n = in.read(buffer)) != -1; ) size += n;
            }
            String[] s = servers.get(Integer.parseInt(upload.group(1)) - 1);
            if (s.length > 7 && s[7].equals("failupload")) {
                send(exchange, 500, "upload failed\n");
                return;
            }
            send(exchange, 200, "size=" + size);
        } else {
            send(exchange, 404, "not found\n");
        }
    }

    private boolean listed(String number) {
        int n = Integer.parseInt(number);
        return n >= 1 && n <= servers.size();
    }

    private static String attr(String value) {
        return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = password().toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static String password() {
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        if (password == null) throw new IllegalStateException("javax.net.ssl.trustStorePassword is not set");
        return password;
    }

    /** The keystore file, made with keytool (self-signed, for 127.0.0.1 and localhost) if missing. */
    public static synchronized File keyStore() throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) throw new IllegalStateException("javax.net.ssl.trustStore is not set");
        File file = new File(path).getAbsoluteFile();
        if (file.exists()) return file;
        file.getParentFile().mkdirs();
        File made = new File(file.getParentFile(), file.getName() + ".new");
        made.delete();
        Process keytool = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "loopback", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", made.getPath(),
                "-storepass", password(), "-keypass", password())
                .redirectErrorStream(true).start();
        String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + output);
        Files.move(made.toPath(), file.toPath(), StandardCopyOption.ATOMIC_MOVE);
        return file;
    }

    public static void main(String[] args) throws Exception {
        String data = new String(Files.readAllBytes(new File(args[1]).toPath()), StandardCharsets.UTF_8);
        System.out.println(new SpeedTestServer(data).start(Integer.parseInt(args[0])));
    }
}
