package no.callalia.shiplog.routetraffic.vesselclient;

/**
 * Holder of the client's web view. The client opens no web view, so there is nothing to close
 * when it shuts down.
 */
public class WebView {

    private static WebView theInstance;

    /**
     * The instance is created on the first call, and every later call returns that same instance.
     */
    public static WebView getInstance() {
        if (theInstance == null) {
            theInstance = new WebView();
        }
        return theInstance;
    }

    /**
     * Private, so getInstance is the only way to get one.
     */
    private WebView() {
    }

    /**
     * Called before the client exits or restarts.
     */
    public void shutDown() {
    }
}
