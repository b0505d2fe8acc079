/*
 * STAND-IN: the outside services the app talks to over HTTP (the consent service that sends the
 * dynamic board and keywords, the SmartPush service that registers devices and hands out push
 * messages, and the ad server's house campaign: its logo and page). They cannot be had here, so
 * this small local server does their work. It runs on the JVM beside the app (tests and the start
 * command start it in-process; `java ... stubs.server.StandInServer [port]` starts it alone); the
 * app finds it through the string resource service_base_url.
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class StandInServer {

    public static final int DEFAULT_PORT = 8089;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/consent/", new ConsentService());
        server.createContext("/push/", new PushService());
        server.createContext("/reklama/", new HouseAdService());
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("stand-in server on http://localhost:" + (args.length > 0 ? args[0] : DEFAULT_PORT) + "/");
    }
}
