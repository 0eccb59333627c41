/*
 * Exercises the launcher that picks the newest versioned jar in the working directory, asks a site
 * for the latest version, and downloads updates through its dialog. Each test points user.dir at a
 * temporary directory, writes small runnable jars there with jar(), and serves version answers
 * from a loopback HTTP server made by site(). The server is kept in a field so tearDown can stop
 * it. The download test drives the Swing dialog from the test thread and polls with 50 ms sleeps,
 * giving each wait up to 200 rounds (10 s).
 */
package fr.quanonor.karstmod.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdatableApplicationTest {

    /** Main class of the jars the launcher starts in these tests: writes its jar's name and its arguments to a file. */
    public static class Program {
        /**
         * The launched process runs this main. Its first argument must be the path of the file it
         * writes, and the written text is the jar's file name followed by every argument joined
         * with spaces.
         */
        public static void main(final String[] pArgs) throws Exception {
            // The code source location of this class is the jar it was loaded from, so the file
            // name shows which version the launcher started.
            final Path jar = Path.of(Program.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Files.writeString(Path.of(pArgs[0]), jar.getFileName() + " " + String.join(" ", pArgs));
        }
    }

    @TempDir
    Path fDir;

    private String fUserDir;
    private HttpServer fServer;

    @BeforeEach
    void setUp() {
        // The previous user.dir is kept so tearDown can restore it, and the temporary directory
        // stands in as the working directory, where jar() writes the versioned jars.
        fUserDir = System.getProperty("user.dir");
        System.setProperty("user.dir", fDir.toString());
    }

    @AfterEach
    void tearDown() {
        System.setProperty("user.dir", fUserDir);
        // Tests that never call site() leave the field null, so there is no server to stop.
        if (fServer != null) {
            fServer.stop(0);
        }
    }

    /**
     * Binding port 0 lets the system choose a free port, which the returned base URL then carries.
     * The /latest context answers with the given version followed by a newline. Each call replaces
     * fServer, and other contexts can be added to the returned server afterwards.
     */
    private String site(final String pLatest) throws Exception {
        fServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fServer.createContext("/latest", pExchange -> {
            final byte[] body = (pLatest + "\n").getBytes(StandardCharsets.UTF_8);
            pExchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = pExchange.getResponseBody()) {
                out.write(body);
            }
        });
        fServer.start();
        return "http://127.0.0.1:" + fServer.getAddress().getPort();
    }

    /**
     * Builds KarstModConfig_<version>.jar in the temporary directory. It holds only the Program
     * class, copied from the test class path, and a manifest naming Program as its main class, so
     * the jar runs on its own.
     */
    private void jar(final String pVersion) throws Exception {
        final Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, Program.class.getName());
        // The nested class's binary name keeps its '$', so the entry path comes out as
        // fr/quanonor/karstmod/launcher/UpdatableApplicationTest$Program.class.
        final String entry = Program.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(fDir.resolve("KarstModConfig_" + pVersion + ".jar")), manifest);
             InputStream in = Program.class.getClassLoader().getResourceAsStream(entry)) {
            out.putNextEntry(new JarEntry(entry));
            in.transferTo(out);
        }
    }

    /**
     * Makes the application under test with the jar prefix KarstModConfig and the given site URL
     * as its base address.
     */
    private UpdatableApplication application(final String pUrl) {
        return new UpdatableApplication("KarstModConfig", "KarstModConfig", "", pUrl, null);
    }

    @Test
    void launchStartsTheNewestJarWithTheArguments() throws Exception {
        // Two versions sit side by side and the site announces 3.1.0, so launching must start
        // 3.1.0 rather than 3.0.9 and needs no download.
        jar("3.0.9");
        jar("3.1.0");
        final Path out = fDir.resolve("started.txt");

        // The first argument tells the started Program where to write its report.
        final Process process = application(site("3.1.0")).launch(new String[] {out.toString(), "arg"});

        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // The expected report is the jar name followed by the two arguments, which shows both the
        // jar choice and the argument passing.
        assertEquals("KarstModConfig_3.1.0.jar " + out + " arg", Files.readString(out));
    }

    @Test
    void noUpdateWhenTheSiteHasTheCurrentVersionOrIsUnreachable() throws Exception {
        jar("3.1.0");

        final UpdatableApplication upToDate = application(site("3.1.0"));
        assertEquals("3.1.0", upToDate.getLatestVersion());
        assertFalse(upToDate.update());

        // Nothing is expected to listen on loopback port 1, so this application has no reachable
        // site.
        final UpdatableApplication offline = application("http://127.0.0.1:1");
        assertNull(offline.getLatestVersion());
        assertFalse(offline.update());
    }

    @Test
    void noJarNothingLaunched() {
        // The temporary directory holds no jar here, so launch returns null, and a null argument
        // array is passed as it stands.
        assertNull(application("http://127.0.0.1:1").launch(null));
    }

    /**
     * Walks the component tree depth first in child order, collecting every JButton found.
     * Recursion goes only into containers that are not buttons themselves.
     */
    private static List<JButton> buttons(final Container pContainer) {
        final List<JButton> res = new ArrayList<>();
        for (final Component c : pContainer.getComponents()) {
            if (c instanceof JButton) {
                res.add((JButton) c);
            } else if (c instanceof Container) {
                res.addAll(buttons((Container) c));
            }
        }
        return res;
    }

    /** Cancel during a stalled download, answered No, lets the download finish once data comes again. */
    @Test
    void downloadGoesOnAfterCancelAnsweredNo() throws Exception {
        jar("3.1.0");
        // The site announces 3.1.1 while only 3.1.0 is present, so the dialog offers an update.
        final String url = site("3.1.1");
        final CountDownLatch stall = new CountDownLatch(1);
        // The response announces 8192 bytes but sends only 4096 before blocking on the latch,
        // which leaves the download stalled halfway. When the test counts down, the second half is
        // sent. An interruption is rethrown as an IOException because the handler may only throw
        // IOException.
        fServer.createContext("/KarstModConfig_3.1.1.jar", pExchange -> {
            pExchange.sendResponseHeaders(200, 8192);
            try (OutputStream out = pExchange.getResponseBody()) {
                out.write(new byte[4096]);
                out.flush();
                stall.await();
                out.write(new byte[4096]);
            } catch (final InterruptedException e) {
                throw new IOException(e);
            }
        });
        final JUpdateDialog dialog = new JUpdateDialog(application(url));
        // This one button first starts the download and, clicked again during it, asks to cancel.
        final JButton yesThenCancel = buttons(dialog.getContentPane()).stream().filter(b -> "Update now".equals(b.getText())).findFirst().get();
        // invokeAndWait runs the first click on the event thread and returns once the click
        // handler is done.
        SwingUtilities.invokeAndWait(yesThenCancel::doClick);
        final Path download = fDir.resolve("download");
        // Waits until the partial file named download holds exactly the first 4096 bytes.
        for (int i = 0; i < 200 && !(Files.exists(download) && Files.size(download) == 4096); i++) {
            Thread.sleep(50);
        }
        // the first part is written and the download waits for the rest
        SwingUtilities.invokeLater(yesThenCancel::doClick);
        JDialog confirm = null;
        // Scans every window for a showing JDialog titled Confirm. If none appears within the
        // wait, confirm stays null and the next call fails.
        for (int i = 0; i < 200 && confirm == null; i++) {
            Thread.sleep(50);
            for (final Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && "Confirm".equals(((JDialog) w).getTitle())) {
                    confirm = (JDialog) w;
                }
            }
        }
        // The dialog's second button is clicked, which is the No answer according to the test's
        // name.
        SwingUtilities.invokeAndWait(buttons(confirm.getContentPane()).get(1)::doClick);
        // Cancel is enabled again once the answer is handled
        for (int i = 0; i < 200 && !yesThenCancel.isEnabled(); i++) {
            Thread.sleep(50);
        }
        // Releasing the latch lets the handler send the remaining 4096 bytes.
        stall.countDown();
        final Path jar = fDir.resolve("KarstModConfig_3.1.1.jar");
        // The finished download is expected to end up under the versioned jar name.
        for (int i = 0; i < 200 && !Files.exists(jar); i++) {
            Thread.sleep(50);
        }
        // The dialog is disposed before the assertion, so it closes whether or not the check
        // passes.
        dialog.dispose();
        assertTrue(Files.exists(jar));
    }
}
