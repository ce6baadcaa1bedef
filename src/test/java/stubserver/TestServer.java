package stubserver;

/**
 * The one API server replacement of a test run, on a free port of this machine; the app reaches it
 * through the alvatia.api.url setting. Lives outside Robolectric's sandboxes (see AppTestRunner).
 */
public final class TestServer {

    private static ApiServer server;

    private TestServer() {
    }

    public static synchronized ApiServer get() {
        if (server == null) {
            try {
                server = new ApiServer(0);
                server.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("alvatia.api.url", server.baseUrl());
        }
        return server;
    }
}
