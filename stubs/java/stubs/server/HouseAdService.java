/*
 * STAND-IN: where the house campaign of the stand-in ad service (stubs.ads.StandInAdService) points,
 * the ad server's creative host (the house-ad part of StandInServer, under /reklama/):
 *   GET /reklama/logo.png  the drawer logo, a plain placeholder: one solid orange block (PNG)
 *   GET /reklama/          the campaign's page, plain HTML
 * Another path is 404, another method 405.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

public final class HouseAdService implements HttpHandler {

    private static final String PAGE = "<!DOCTYPE html><html lang=\"pl\"><head><meta charset=\"utf-8\"><title>Reklama</title></head>"
            + "<body><h1>Reklama</h1><p>Kampania domowa: nowe plany treningowe w aplikacji.</p></body></html>";

    private final byte[] logo;

    public HouseAdService() throws IOException {
        BufferedImage image = new BufferedImage(160, 60, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, 0xFF9800);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        logo = png.toByteArray();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String type = "text/html; charset=utf-8";
        byte[] body;
        if (!"GET".equals(exchange.getRequestMethod())) {
            status = 405;
            body = "GET only".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/reklama/logo.png")) {
            type = "image/png";
            body = logo;
        } else if (path.equals("/reklama/")) {
            body = PAGE.getBytes(StandardCharsets.UTF_8);
        } else {
            status = 404;
            body = ("unknown path " + path).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
