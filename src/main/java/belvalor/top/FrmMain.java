/*
 * Main window for searching subtitles and downloading one. The search button passes the text to
 * GetZiMuKu, which fills the shared `searchResultModel` shown by the list. Double-clicks go
 * through the `expanded` flag: on the title list a double-click expands the chosen title into its
 * subtitles, and on that list a double-click downloads the chosen row. The search and back buttons
 * both reset the flag, so the list and the flag stay in the same mode.
 */
package belvalor.top;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Main window: searches the subtitle site, expands a title into its subtitles and downloads one,
 * which then opens in FrmSubtitle.
 */
public class FrmMain extends JFrame {

    public FrmMain() {
        initComponents();
    }

    private void initComponents() {

        pnlBase = new JPanel();
        txtSearch = new JTextField();
        btnSearch = new JButton();
        btnBack = new JButton();
        jScrollPane1 = new JScrollPane();
        lstSearchResult = new JList<>();

        // Closing this window ends the whole program.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);

        btnSearch.setText("搜索");
        btnSearch.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnSearchActionPerformed(evt);
            }
        });

        btnBack.setText("返回");
        btnBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnBackActionPerformed(evt);
            }
        });

        // GetZiMuKu fills this model with titles, or with one title's subtitles.
        lstSearchResult.setModel(searchResultModel);
        lstSearchResult.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                lstSearchResultMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(lstSearchResult);

        GroupLayout pnlBaseLayout = new GroupLayout(pnlBase);
        pnlBase.setLayout(pnlBaseLayout);
        // The text field stretches horizontally while the two buttons keep their preferred width.
        // The list spans the full width below them and takes all extra height.
        pnlBaseLayout.setHorizontalGroup(pnlBaseLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(pnlBaseLayout.createSequentialGroup()
                        .addComponent(txtSearch, GroupLayout.DEFAULT_SIZE, 381, Short.MAX_VALUE)
                        .addComponent(btnSearch)
                        .addComponent(btnBack))
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 541, Short.MAX_VALUE));
        pnlBaseLayout.setVerticalGroup(pnlBaseLayout.createSequentialGroup()
                .addGroup(pnlBaseLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(txtSearch, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(btnSearch)
                        .addComponent(btnBack))
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(pnlBase, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(pnlBase, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        // Sizes the frame to the layout's preferred sizes; the list starts at about 541 by 333.
        pack();
    }

    //搜索字幕
    private void btnSearchActionPerformed(ActionEvent evt) {
        getZiMuKu.getSearchResult(txtSearch.getText());
        // After a new search the list holds titles again, so the next double-click must expand
        // rather than download.
        expanded = false;
    }

    //返回搜索结果
    private void btnBackActionPerformed(ActionEvent evt) {
        // GetZiMuKu restores the title list. The flag is cleared so the next double-click expands
        // again.
        getZiMuKu.GoBack();
        expanded = false;
    }

    //双击标题展开字幕，双击字幕下载
    private void lstSearchResultMouseClicked(MouseEvent evt) {
        // Single clicks only select a row. A double-click with nothing selected does nothing.
        if (evt.getClickCount() == 2 && !lstSearchResult.isSelectionEmpty()) {
            if (expanded) {
                // The row text is passed unchanged, including any suffix the expansion added, so
                // GetZiMuKu must match it against the rows it produced.
                getZiMuKu.downloadSubtitle(lstSearchResult.getSelectedValue());
            } else {
                getZiMuKu.expandSubtitle(lstSearchResult.getSelectedValue());
                // Switches mode so the following double-click downloads.
                expanded = true;
            }
        }
    }

    /**
     * Field initializers run in textual order and before the constructor body. The model therefore
     * exists before GetZiMuKu receives it and before initComponents attaches it to the list.
     */
    DefaultListModel searchResultModel = new DefaultListModel();
    GetZiMuKu getZiMuKu = new GetZiMuKu(searchResultModel);
    // True while one title's subtitles are shown, false while the titles are.
    boolean expanded = false;
    private JButton btnBack;
    private JButton btnSearch;
    private JScrollPane jScrollPane1;
    private JList<String> lstSearchResult;
    private JPanel pnlBase;
    private JTextField txtSearch;

    /**
     * Uses Nimbus if it is installed, then opens the main window on the event dispatch thread.
     */
    public static void main(String args[]) {
        // Stops at the first look and feel named Nimbus. If none is installed, the default look
        // and feel stays.
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
            // A failure to switch look and feel is logged, and the window still opens.
            Logger.getLogger(FrmMain.class.getName()).log(Level.SEVERE, null, ex);
        }
        // The frame is built and shown on the event dispatch thread, as Swing requires.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new FrmMain().setVisible(true);
            }
        });
    }
}
