/*
 * Shows the lines of a subtitle file in a list and speaks a clicked line aloud. The path
 * constructor reads the file through getFileContent. Depending on what Tools.formatCheck returns,
 * it picks regexFormatAss or regexFormatSrt; both strip markup and hand the text to trimToList,
 * which appends each line to lstSubModel, the model the list displays. A click sends the selected
 * text to a text-to-speech endpoint on a background thread and plays the returned audio with the
 * JavaLayer Player.
 */
package belvalor.top;

import java.awt.EventQueue;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import javazoom.jl.decoder.JavaLayerException;
import javazoom.jl.player.Player;

public class FrmSubtitle extends JFrame {

    public FrmSubtitle() {
        initComponents();
    }

    private void initComponents() {

        pnlBase = new JPanel();
        jScrollPane1 = new JScrollPane();
        lstSub = new JList<>();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        lstSub.setModel(lstSubModel);

        lstSub.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lstSubMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(lstSub);

        GroupLayout pnlBaseLayout = new GroupLayout(pnlBase);
        pnlBase.setLayout(pnlBaseLayout);
        pnlBaseLayout.setHorizontalGroup(pnlBaseLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 541, Short.MAX_VALUE));
        pnlBaseLayout.setVerticalGroup(pnlBaseLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 363, Short.MAX_VALUE));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(pnlBase, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(pnlBase, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        pack();
    }

    //播放字幕语音
    private void lstSubMouseClicked(MouseEvent evt) {
        if (lstSub.isSelectionEmpty()) {
            return;
        }
        // The value is read here on the event thread, so the worker speaks the line that was
        // selected at click time even if the selection changes while it waits.
        String line = lstSub.getSelectedValue();
        // The request and the playback run on their own thread, so the window keeps answering.
        new Thread(() -> {
            try {
                String codedString = URLEncoder.encode(line, "utf-8");
                Thread.sleep(500L);
                // The text is URL-encoded as UTF-8, so "a b" is sent as "a+b" and non-ASCII text
                // survives the query string; the base address can be replaced with the tts.url
                // system property.
                URL url = new URL(System.getProperty("tts.url", "https://tts.youdao.com") + "/fanyivoice?word=" + codedString);
                URLConnection con = url.openConnection();
                // The audio download happens outside the lock below, so several clicks can fetch
                // at once while only playback waits its turn.
                try (BufferedInputStream bis = new BufferedInputStream(con.getInputStream())) {
                    Player player = new Player(bis);
                    // Clips play one at a time, so quick clicks do not speak over each other.
                    synchronized (FrmSubtitle.class) {
                        player.play();
                    }
                }
            } catch (IOException | JavaLayerException | InterruptedException ex) {
                // An encoding, network or decoding failure is logged and ends only this worker
                // thread; the window keeps running.
                Logger.getLogger(FrmSubtitle.class.getName()).log(Level.SEVERE, null, ex);
            }
        }).start();

    }

    public FrmSubtitle(String path) {
        initComponents();
        System.out.println("--> reading " + path);
        getFileContent(path);
    }

    /**
     * Reads the whole file in the charset Tools.getFileCharset reports, rejoining lines with "\n"
     * so CRLF files end up with bare newlines. If reading fails, the text read so far is still
     * parsed. The formatCheck value is lower-cased with the root locale, so "ASS" or "Srt" match;
     * any other value adds nothing. Each call appends to the list rather than replacing it.
     */
    public void getFileContent(String path) {
        File file = new File(path);
        String str;
        String con = "";
        try (InputStreamReader isr = new InputStreamReader(new FileInputStream(file), new Tools().getFileCharset(file));
                BufferedReader in = new BufferedReader(isr)) {
            while ((str = in.readLine()) != null) {
                con = con + str + "\n";
            }
        } catch (IOException e) {
        }
        if (new Tools().formatCheck(path).toLowerCase(Locale.ROOT).equals("ass")) {
            regexFormatAss(con);
        } else if (new Tools().formatCheck(path).toLowerCase(Locale.ROOT).equals("srt")) {
            regexFormatSrt(con);
        }
    }

    //解析ass格式字幕
    public void regexFormatAss(String s) {
        // Applied in order: drop everything through the [Events] header (only if no '?' precedes
        // it), drop the Format line, drop each Dialogue prefix up to the last ",," on its line,
        // then drop text from the first '{' to the last '}' on a line. From "Dialogue:
        // 0,0:00:01.00,0:00:03.00,Default,,0,0,0,,Hello" only "Hello" remains.
        List<String> listToFilterAss = Arrays.asList("[^?]*\\[Events\\]\\s*", "Format:.*\\s*", "Dialogue.*,,(.*p0})?", "\\{.*\\}");
        for (String s1 : listToFilterAss) {
            s = s.replaceAll(s1, "");
        }
        // A literal \N in the text becomes a real newline, so one dialogue line can yield two list
        // entries.
        s = s.replaceAll("\\\\N", "\n");
        trimToList(s);
    }

    //解析srt格式字幕
    public void regexFormatSrt(String s) {
        // The first pattern removes a cue number together with its timing line, e.g.
        // "12\n00:01:02,345 --> 00:01:04,000"; the other two remove {\an...} and {\pos...} tags.
        List<String> listToFilterSrt = Arrays.asList("\\d+\\s*(\\d+:?){3},\\d* --> (\\d+:?){3},\\d*", "\\{\\\\an.*\\}", "\\{\\\\pos.*\\}");
        for (String s1 : listToFilterSrt) {
            s = s.replaceAll(s1, "");
        }
        // Three or more line breaks in a row, with any whitespace between them, collapse to one
        // newline; a gap of just two newlines is kept.
        s = s.replaceAll("(\\s*\\n){3,}", "\n");
        trimToList(s);
    }

    //将字幕行分割添加到列表
    public void trimToList(String s) {
        // String.split drops trailing empty strings, but blank lines at the start or between text
        // still become empty list entries.
        String[] lines = s.split("\\r?\\n");
        for (String s1 : lines) {
            lstSubModel.addElement(s1);
        }
    }

    /**
     * Raw model shared by the list and the parse methods; entries only accumulate, as nothing here
     * clears it.
     */
    DefaultListModel lstSubModel = new DefaultListModel();
    private JScrollPane jScrollPane1;
    private JList<String> lstSub;
    private JPanel pnlBase;

    public static void main(String args[]) {

        try {
            // Nimbus is used when installed; otherwise the default look and feel stays, and any
            // failure is only logged before the window opens.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(FrmSubtitle.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(FrmSubtitle.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(FrmSubtitle.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(FrmSubtitle.class.getName()).log(Level.SEVERE, null, ex);
        }
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                (args.length > 0 ? new FrmSubtitle(args[0]) : new FrmSubtitle()).setVisible(true);
            }
        });
    }

}
