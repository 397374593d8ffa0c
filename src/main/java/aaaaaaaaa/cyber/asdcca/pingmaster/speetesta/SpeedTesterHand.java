package aaaaaaaaa.cyber.asdcca.pingmaster.speetesta;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Fetches the device's own location and the list of speed-test servers, then reports isFinished.
 * Both come from the speed-test service, whose base address is the system property
 * "speedtest.source" (the public service by default; runs and tests point it at a loopback server).
 * A fetch that fails leaves isFinished false, so the screen gives up after its own wait.
 */
public class SpeedTesterHand extends Thread {

    /** Server key to upload URL, for example http://host:8080/speedtest/upload.php. */
    private final HashMap<Integer, String> uploadUrls = new HashMap<>();
    /** Server key to [latitude, longitude, place name, country, country code, server name, host]. */
    private final HashMap<Integer, List<String>> serverDetails = new HashMap<>();
    private double selfLat = 0.0;
    private double selfLon = 0.0;
    private volatile boolean finished = false;

    @Override
    public void run() {
        try {
            String source = System.getProperty("speedtest.source", "https://www.speedtest.net/");
            XmlPullParser config = fetch(source + "speedtest-config.php");
            for (int event = config.getEventType(); event != XmlPullParser.END_DOCUMENT; event = config.next()) {
                if (event == XmlPullParser.START_TAG && "client".equals(config.getName())) {
                    selfLat = Double.parseDouble(config.getAttributeValue(null, "lat"));
                    selfLon = Double.parseDouble(config.getAttributeValue(null, "lon"));
                    break;
                }
            }

            XmlPullParser servers = fetch(source + "speedtest-servers-static.php");
            int index = 0;
            for (int event = servers.getEventType(); event != XmlPullParser.END_DOCUMENT; event = servers.next()) {
                if (event == XmlPullParser.START_TAG && "server".equals(servers.getName())) {
                    index++;
                    String id = servers.getAttributeValue(null, "id");
                    int key = id != null ? Integer.parseInt(id) : index;
                    uploadUrls.put(key, servers.getAttributeValue(null, "url"));
                    serverDetails.put(key, Arrays.asList(
                            servers.getAttributeValue(null, "lat"),
                            servers.getAttributeValue(null, "lon"),
                            servers.getAttributeValue(null, "name"),
                            servers.getAttributeValue(null, "country"),
                            servers.getAttributeValue(null, "cc"),
                            servers.getAttributeValue(null, "sponsor"),
                            servers.getAttributeValue(null, "host")));
                }
            }
            finished = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads the whole answer at that address and returns a parser over it. */
    private XmlPullParser fetch(String address) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(out.toString("UTF-8")));
            return parser;
        } finally {
            connection.disconnect();
        }
    }

    public boolean isFinished() {
        return finished;
    }

    public HashMap<Integer, String> getUploadUrls() {
        return uploadUrls;
    }

    public HashMap<Integer, List<String>> getServerDetails() {
        return serverDetails;
    }

    public double getSelfLat() {
        return selfLat;
    }

    public double getSelfLon() {
        return selfLon;
    }
}
