/*
 * Checks OkNetClient request dispatch: two requests from one client each reach their own callback
 * with their own file body, and a request made while offline fails.
 */
package org.n.account.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.n.account.HostTestBase;

public class OkNetClientTest extends HostTestBase {

    /** Keeps what a request's callback received. */
    static class Reply extends DefaultNetCallback<String> {
        String body;
        Integer failure;

        @Override public void onSuccess(String result) { body = result; }
        @Override public void onFailure(int errorCode, String message) { failure = errorCode; }
    }

    @Test
    public void eachRequestOfAClientGetsItsOwnReply() throws Exception {
        server.files.put("a", "A".getBytes("UTF-8"));
        server.files.put("b", "B".getBytes("UTF-8"));
        OkNetClient client = new OkNetClient(app);
        Reply first = new Reply();
        Reply second = new Reply();
        // Both requests are sent before either reply is awaited, so a shared or swapped callback
        // would show as A and B mixed up.
        client.newAssembler().url(server.baseUrl() + "files/a").method(34).callback(first).build().execute();
        client.newAssembler().url(server.baseUrl() + "files/b").method(34).callback(second).build().execute();
        waitFor(() -> first.body != null && second.body != null);
        assertEquals("A", first.body);
        assertEquals("B", second.body);
    }

    @Test
    public void offlineRequestWithoutStrategiesFails() throws Exception {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Reply reply = new Reply();
        new OkNetClient(app).newAssembler().url(server.baseUrl() + "files/a").method(34).callback(reply).build().execute();
        // Asserted straight after execute with no waitFor, so the offline failure is delivered
        // during execute itself.
        assertEquals(-4114, (int) reply.failure);
    }
}
