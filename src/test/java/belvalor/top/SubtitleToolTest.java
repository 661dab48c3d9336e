/*
 * Exercises the program end to end against a Python stub site started once for the whole class.
 * The stub runs on a free local port, and both the subtitle-site and speech URLs are set to it
 * through system properties. Tests drive GetZiMuKu, GetZiMuKu1, FrmSubtitle, FrmMain and Tools
 * directly, and click Swing components on the event dispatch thread. File paths such as
 * `stubs/site`, `subtitles` and `target/speech.raw` are relative to the working directory.
 */
package belvalor.top;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the program does, run against stubs/site.py as the program joins its classes.
 */
class SubtitleToolTest {

    /**
     * Static, so one stub process serves every test; it is started before the first test and
     * destroyed after the last.
     */
    static Process site;

    @BeforeAll
    static void startSite() throws Exception {
        int port;
        // Binding port 0 lets the OS pick a free port. The socket closes again so the stub can
        // bind that port itself.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        site = new ProcessBuilder("python3", "stubs/site.py", String.valueOf(port)).inheritIO().start();
        // Both properties point at the same stub. siteFailing temporarily rewrites `zimuku.url` to
        // make pages fail.
        System.setProperty("zimuku.url", "http://localhost:" + port);
        System.setProperty("tts.url", "http://localhost:" + port);
        // Waits for the stub by retrying a connection up to 100 times, 100 ms apart (about 10 s).
        // The method returns at the first success; if none succeeds, the tests run anyway and fail
        // on their requests.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) {
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
    }

    @AfterAll
    static void stopSite() {
        site.destroy();
    }

    /**
     * Copies the model's current rows into a list so they can be compared with assertEquals.
     */
    static List<Object> rows(DefaultListModel model) {
        return Arrays.asList(model.toArray());
    }

    /**
     * Opens a viewer on a stub file and returns the rows its `lstSubModel` holds.
     */
    static List<Object> shown(String file) {
        return rows(new FrmSubtitle("stubs/site/" + file).lstSubModel);
    }

    @Test
    void viewerListsDialogueOfEachFormat() {
        // Each assertion fixes the exact rows per format. The `.srt` files yield a leading empty
        // row before the dialogue, and a file that is not a subtitle yields no rows.
        assertEquals(Arrays.asList("", "Hello there.", "How are you?"), shown("ocean-star.en.srt"));
        assertEquals(Arrays.asList("", "你好，朋友。", "我们走吧。"), shown("ocean-star.zh.srt"));
        assertEquals(Arrays.asList("Look up.", "The stars", "are out.", "Let's go."), shown("star-trail.en.ass"));
        assertEquals(Collections.emptyList(), shown("catalog.json"));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    // Presses, releases and clicks the row as a mouse would, on the event dispatch thread.
    static void click(JList<?> list, int index, int count) throws Exception {
        // indexToLocation gives the row's top-left corner, and the +1 offsets put the events just
        // inside that row.
        Point row = list.indexToLocation(index);
        // invokeAndWait returns only after the listeners have run, so assertions that follow see
        // their effects.
        SwingUtilities.invokeAndWait(() -> {
            // Sends the press, release and click sequence a real mouse produces. `count` becomes
            // the click count the listeners read, so 2 means a double-click.
            for (int id : new int[]{MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                list.dispatchEvent(new MouseEvent(list, id, 0, MouseEvent.BUTTON1_DOWN_MASK, row.x + 1, row.y + 1, count, false, MouseEvent.BUTTON1));
            }
        });
    }

    @Test
    void clickOnRowSpeaksIt() throws Exception {
        File raw = new File("target/speech.raw");
        // Removes output from earlier runs so the existence checks below reflect this click only.
        raw.delete();
        JList<?> list = field(new FrmSubtitle("stubs/site/ocean-star.en.srt"), "lstSub");
        click(list, 1, 1);
        assertEquals("Hello there.", list.getSelectedValue());
        // Right after the click handler returns there is no speech file yet. The polling below
        // then allows about 10 s for more than 1000 bytes to appear.
        assertFalse(raw.exists(), "the click waited for the speech");
        for (int i = 0; i < 100 && raw.length() <= 1000; i++) {
            Thread.sleep(100);
        }
        assertTrue(raw.length() > 1000, "speech bytes: " + raw.length());
    }

    /**
     * JUnit 5 creates a new test instance per test method by default, so each test starts with an
     * empty model and a new GetZiMuKu.
     */
    DefaultListModel model = new DefaultListModel();
    GetZiMuKu zimuku = new GetZiMuKu(model);

    // Runs the call while the site answers every page with 404.
    static void siteFailing(Runnable call) {
        // This local `site` hides the static process field. The finally block restores the URL
        // even when the call throws.
        String site = System.getProperty("zimuku.url");
        System.setProperty("zimuku.url", site + "/gone");
        try {
            call.run();
        } finally {
            System.setProperty("zimuku.url", site);
        }
    }

    @Test
    void searchListsMatchingTitles() {
        zimuku.getSearchResult("ocean");
        assertEquals(Arrays.asList("Ocean Star"), rows(model));
        // A search that fails must leave the list empty, not keep the previous results.
        siteFailing(() -> zimuku.getSearchResult("ocean"));
        assertEquals(Collections.emptyList(), rows(model));
    }

    @Test
    void expandShowsSubtitlesWithHot() {
        zimuku.getSearchResult("star");
        // Expanding picks the title from the current search results. A title with no subtitles
        // leaves the list empty.
        zimuku.expandSubtitle("Ocean Star");
        assertEquals(Arrays.asList("Ocean Star English【热度：120】", "Ocean Star 中文【热度：45】"), rows(model));
        zimuku.getSearchResult("moon");
        zimuku.expandSubtitle("Quiet Moon");
        assertEquals(Collections.emptyList(), rows(model));
    }

    @Test
    void goBackShowsTitlesAgain() {
        zimuku.getSearchResult("star");
        zimuku.expandSubtitle("Star Trail");
        zimuku.GoBack();
        assertEquals(Arrays.asList("Ocean Star", "Star Trail"), rows(model));
    }

    @Test
    void downloadSavesServedFile() throws Exception {
        File saved = new File("subtitles/ocean-star.zh.srt");
        // Deletes any earlier copy so the byte-for-byte comparison below proves this download
        // wrote the file.
        saved.delete();
        zimuku.getSearchResult("ocean");
        zimuku.expandSubtitle("Ocean Star");
        zimuku.downloadSubtitle("Ocean Star 中文【热度：45】");
        assertArrayEquals(Files.readAllBytes(new File("stubs/site/ocean-star.zh.srt").toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    void printedExpansionHoldsEverySubtitle() throws Exception {
        GetZiMuKu1 printer = new GetZiMuKu1(model);
        printer.getSearchResult("ocean");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The expansion is printed to standard output, which is captured as UTF-8 so the Chinese
        // row text compares correctly. The finally block always restores the real stdout.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            printer.expandSubtitle("Ocean Star");
        } finally {
            System.setOut(stdout);
        }
        String printed = out.toString("UTF-8");
        // Each printed subtitle carries its index and title as `index==>title`, plus its detail
        // link and hot value.
        assertTrue(printed.contains("0==>Ocean Star English") && printed.contains("1==>Ocean Star 中文")
                && printed.contains("/detail/0-1.html") && printed.contains("45"), printed);
        siteFailing(() -> printer.getSearchResult("ocean"));
        assertEquals(Collections.emptyList(), rows(model));
    }

    @Test
    void mainWindowSearchesExpandsDownloadsAndGoesBack() throws Exception {
        File saved = new File("subtitles/star-trail.en.ass");
        saved.delete();
        FrmMain main = new FrmMain();
        JList<?> list = field(main, "lstSearchResult");
        ((JTextField) field(main, "txtSearch")).setText("star");
        // doClick runs on the event dispatch thread and fires the search listener synchronously.
        SwingUtilities.invokeAndWait(((JButton) field(main, "btnSearch"))::doClick);
        assertEquals(Arrays.asList("Ocean Star", "Star Trail"), rows(main.searchResultModel));
        // Double-clicking row 1 expands the second title. Double-clicking row 0 of that list then
        // downloads its only subtitle.
        click(list, 1, 2);
        assertEquals(Arrays.asList("Star Trail English【热度：7】"), rows(main.searchResultModel));
        click(list, 0, 2);
        assertTrue(saved.isFile());
        SwingUtilities.invokeAndWait(((JButton) field(main, "btnBack"))::doClick);
        assertEquals(Arrays.asList("Ocean Star", "Star Trail"), rows(main.searchResultModel));
    }

    @Test
    void toolsReadBomAndMissingExtension(@TempDir Path dir) throws Exception {
        Tools tools = new Tools();
        // Each file starts with a byte order mark. getFileCharset checks the mark before trying
        // any decoding, so the mark alone decides the result whatever bytes follow.
        File le = Files.write(dir.resolve("le.srt"), new byte[]{(byte) 0xFF, (byte) 0xFE, 'a', 0}).toFile();
        File be = Files.write(dir.resolve("be.srt"), new byte[]{(byte) 0xFE, (byte) 0xFF, 0, 'a'}).toFile();
        File utf8 = Files.write(dir.resolve("u8.srt"), new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF, (byte) 0xC4, (byte) 0xE3}).toFile();
        assertEquals(Arrays.asList("UTF-16LE", "UTF-16BE", "UTF-8"),
                Arrays.asList(tools.getFileCharset(le), tools.getFileCharset(be), tools.getFileCharset(utf8)));
        // A path without a dot has no extension, so the result is the empty string.
        assertEquals("", tools.formatCheck("subtitles/noext"));
    }
}
