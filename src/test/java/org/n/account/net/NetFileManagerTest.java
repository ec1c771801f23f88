/*
 * Runs NetFileManager uploads and downloads against the local account server and checks what
 * reaches the callback: the parsed upload reply, the stored file, progress reports, and the
 * failure codes for a 404, a missing file, a refused session and a cancelled request. Each
 * transfer is built, started, and then waited on through the Recorder's finished flag.
 */
package org.n.account.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.lorsalin.now.lib.LNAccountConfig;

import org.junit.Test;
import org.n.account.HostTestBase;
import org.n.account.core.net.UploadHeaderStrategy;
import org.n.account.core.net.UploadParser;

public class NetFileManagerTest extends HostTestBase {

    /** Records what a transfer reports on the main thread. */
    static class Recorder<T> extends UINetFileCallback<T> {
        /**
         * progress, lengths and dones are parallel lists with one entry per progress report, so
         * index i of each belongs to the same report.
         */
        final List<Long> progress = new ArrayList<>();
        final List<Long> lengths = new ArrayList<>();
        final List<Boolean> dones = new ArrayList<>();
        T result;
        Integer failure;
        boolean finished;

        @Override public void onUIProgress(long bytes, long length, boolean done) {
            progress.add(bytes);
            lengths.add(length);
            dones.add(done);
        }
        @Override public void onStart() { }
        /**
         * The tests wait on this flag after failures as well as successes, then read result or
         * failure.
         */
        @Override public void onFinish() { finished = true; }
        @Override public void onSuccess(T r) { result = r; }
        @Override public void onFailure(int errorCode, String message) { failure = errorCode; }
    }

    @Test
    public void uploadsThenDownloadsAPicture() throws Exception {
        assertTrue(signInGuest());
        byte[] picture = new byte[50000];
        // Byte i holds i mod 256 (index 300 holds 44), so a shifted or cut copy fails the array
        // compare after download.
        for (int i = 0; i < picture.length; i++) {
            picture[i] = (byte) i;
        }
        File file = new File(app.getCacheDir(), "up.jpg");
        Files.write(file.toPath(), picture);

        Recorder<Map<String, String>> upload = new Recorder<>();
        NetFileManager.newBuilder(app).setUrl(server.baseUrl() + "user/pic").setUploadFile("pic", file)
                .addParam("pic_type", "hpic").addNetStrategy(new UploadHeaderStrategy(app))
                .setParser(new UploadParser(app)).showProgress(true).setNetFileCallback(upload).build().upload();
        waitFor(() -> upload.finished);
        String url = upload.result.get("upic");
        assertTrue(url.startsWith(server.baseUrl()));
        // The returned upic URL points at this server and is the same value the server saved on
        // the signed-in user.
        assertEquals(url, server.users.values().iterator().next().info.get("upic"));
        // rising counts of the body's length, done only at the end, and none for the reply
        int last = upload.progress.size() - 1;
        assertTrue(last > 0);
        long length = upload.lengths.get(0);
        // The reported length exceeds the 50000 picture bytes because the multipart body also
        // carries the part headers and the pic_type field.
        assertTrue(length > picture.length);
        for (int i = 0; i < last; i++) {
            assertTrue(upload.progress.get(i) < upload.progress.get(i + 1));
            assertEquals(length, (long) upload.lengths.get(i));
            assertFalse(upload.dones.get(i));
        }
        // The last report equals the body length and is the only one with done set.
        assertEquals(length, (long) upload.progress.get(last));
        assertTrue(upload.dones.get(last));

        Recorder<File> download = new Recorder<>();
        File target = new File(app.getCacheDir(), "down/pic.jpg");
        NetFileManager.newBuilder(app).setUrl(url).setDownloadFilePath(target).showProgress(true)
                .setNetFileCallback(download).build().download();
        waitFor(() -> download.finished);
        assertEquals(target, download.result);
        assertArrayEquals(picture, Files.readAllBytes(target.toPath()));
        // The final download progress equals the 50000 bytes written, the file's full size.
        assertEquals(picture.length, (long) download.progress.get(download.progress.size() - 1));
    }

    @Test
    public void missingFilesAndRefusedRequestsFail() throws Exception {
        // useConfig builds the SDK with no sign-in, so the requests below carry no session.
        useConfig(new LNAccountConfig());
        Recorder<File> download = new Recorder<>();
        NetFileManager.newBuilder(app).setUrl(server.baseUrl() + "files/none.jpg")
                .setDownloadFilePath(new File(app.getCacheDir(), "x")).setNetFileCallback(download).build().download();
        waitFor(() -> download.finished);
        assertEquals(404, (int) download.failure);

        Recorder<Map<String, String>> upload = new Recorder<>();
        NetFileManager.newBuilder(app).setUrl(server.baseUrl() + "user/pic")
                .setUploadFile("pic", new File(app.getCacheDir(), "absent.jpg")).setNetFileCallback(upload).build().upload();
        waitFor(() -> upload.finished);
        // The absent source file fails with FILE_NOT_EXIST, reported through the same callback and
        // still followed by onFinish.
        assertEquals(NetCode.FILE_NOT_EXIST, (int) upload.failure);

        // no session: the server refuses and the parser reports its code
        File file = new File(app.getCacheDir(), "up.jpg");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        Recorder<Map<String, String>> refused = new Recorder<>();
        NetFileManager.newBuilder(app).setUrl(server.baseUrl() + "user/pic").setUploadFile("pic", file)
                .setParser(new UploadParser(app)).setNetFileCallback(refused).build().upload();
        waitFor(() -> refused.finished);
        // The reply is parsed by UploadParser, which passes the server's 40005 on as the failure
        // code.
        assertEquals(40005, (int) refused.failure);

        // a status other than 2xx fails with it; with no parser a reply still finishes
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        Recorder<Map<String, String>> lost = new Recorder<>();
        NetFileManager.newBuilder(app).setUrl(server.baseUrl() + "files/none.jpg").setUploadFile("pic", file)
                .setNetFileCallback(lost).build().upload();
        waitFor(() -> lost.finished);
        // With no parser, the HTTP status itself becomes the failure code.
        assertEquals(404, (int) lost.failure);
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        Recorder<Map<String, String>> unparsed = new Recorder<>();
        NetFileManager.newBuilder(app).setUrl(server.baseUrl() + "user/pic").setUploadFile("pic", file)
                .setNetFileCallback(unparsed).build().upload();
        waitFor(() -> unparsed.finished);
    }

    @Test
    public void cancelStopsADownload() throws Exception {
        useConfig(new LNAccountConfig());
        // A backlog of one and no accept call: the connection is never answered, so the download
        // hangs until cancelled.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://localhost:" + silent.getLocalPort() + "/files/slow.jpg";
            Recorder<File> download = new Recorder<>();
            NetFileManager.newBuilder(app).setUrl(url).setDownloadFilePath(new File(app.getCacheDir(), "slow"))
                    .setNetFileCallback(download).build().download();
            // Cancel is keyed by the URL, the same string given to setUrl.
            NetFileManager.cancel(url);
            waitFor(() -> download.finished);
            // A cancelled call ends in NET_UNKNOWN_ERROR and is still followed by onFinish.
            assertEquals(NetCode.NET_UNKNOWN_ERROR, (int) download.failure);
        }
    }
}
