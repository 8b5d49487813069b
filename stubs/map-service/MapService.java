/*
 * Stand-in for the Yahoo Maps image service (local.yahooapis.com), which is long gone.
 * A small HTTP server on 127.0.0.1. It is meant to be the app's proxy (http.proxyHost and
 * http.proxyPort), so it gets the app's own URLs.
 *   GET /MapsService/V1/mapImage?appid=..&latitude=..&longitude=..&zoom=..&image_height=..&image_width=..
 *     answers an XML document whose Result is the URL, on the host the request named, of a map image.
 *   GET /mapimage?latitude=..&longitude=..&zoom=..&image_height=..&image_width=..
 *     answers a PNG of that size, drawn from its parameters: a grid spaced by the zoom and placed
 *     by the position, a marker at the centre, and the position and zoom written on it.
 * A missing or non-numeric parameter gets HTTP 400 with an XML error.
 * Usage: java stubs/map-service/MapService.java PORT   (0 takes a free port; the port is printed)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.imageio.ImageIO;

public class MapService {

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/MapsService/V1/mapImage", exchange -> answer(exchange, false));
        server.createContext("/mapimage", exchange -> answer(exchange, true));
        server.start();
        System.out.println("map service stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    private static void answer(HttpExchange exchange, boolean image) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        double latitude, longitude;
        int zoom, width, height;
        try {
            latitude = Double.parseDouble(parameter(query, "latitude"));
            longitude = Double.parseDouble(parameter(query, "longitude"));
            zoom = Integer.parseInt(parameter(query, "zoom"));
            width = Integer.parseInt(parameter(query, "image_width"));
            height = Integer.parseInt(parameter(query, "image_height"));
        } catch (IllegalArgumentException e) {
            send(exchange, 400, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Message>"
                    + e.getMessage() + "</Message></Error>\n").getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (!image) {
            String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/mapimage?latitude=" + latitude
                    + "&amp;longitude=" + longitude + "&amp;zoom=" + zoom + "&amp;image_width=" + width
                    + "&amp;image_height=" + height;
            send(exchange, 200, "text/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                    + "<ResultSet xmlns=\"urn:yahoo:maps\"><Result>" + url + "</Result></ResultSet>\n")
                    .getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage map = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = map.createGraphics();
        g.setColor(new Color(0xF2EFE9));
        g.fillRect(0, 0, width, height);
        int spacing = Math.max(4, 8 * (14 - zoom));
        g.setColor(new Color(0x9DB8D2));
        for (int x = Math.floorMod(Math.round(longitude * 100), spacing); x < width; x += spacing) {
            g.drawLine(x, 0, x, height);
        }
        for (int y = Math.floorMod(Math.round(-latitude * 100), spacing); y < height; y += spacing) {
            g.drawLine(0, y, width, y);
        }
        g.setColor(new Color(0xD03030));
        g.fillOval(width / 2 - 5, height / 2 - 5, 11, 11);
        g.setColor(Color.BLACK);
        g.drawString(latitude + ", " + longitude + "  zoom " + zoom, 4, height - 6);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(map, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static String parameter(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing parameter " + name);
        }
        return value;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
