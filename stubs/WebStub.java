// Stand-in for the web servers that CheckUpdate and LyricsFetcher read: the update server and the
// three lyrics sites, which can't be reached here. Started as `java stubs/WebStub.java PORT FOLDER`,
// it listens on localhost and answers each request with the file FOLDER/<Host header>/<path>, or
// 404 where there is none. Java reaches it through its proxy settings,
// -Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT, so that one server stands in for every site.

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public class WebStub
{
    public static void main(String[] args) throws Exception
    {
        final Path folder = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange ->
        {
            Path file = folder.resolve(exchange.getRequestHeaders().getFirst("Host") + exchange.getRequestURI().getPath());
            if(Files.isRegularFile(file))
            {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            else
            {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }
}
