/*
 * Searches a subtitle site and drives one shared list model through three views: search results,
 * the subtitle entries of one chosen title, and a download of one entry. getSearchResult stores
 * the matching items in resultItems and lists their titles. expandSubtitle must come after it,
 * since it looks the chosen title up in resultItems, loads that title's page and relists its
 * entries with a 热度 value. downloadSubtitle expects one of those exact list strings, and GoBack
 * repeats the last search.
 */
package belvalor.top;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class GetZiMuKu {

    public Document getDocument(String url) {
        Document doc = new Document(url);
        try {
            // The timeout is 5000 ms. On failure doc stays an empty page, so callers find nothing.
            doc = Jsoup.connect(url).timeout(5000).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return doc;
    }

    DefaultListModel searchResultModel;

    public GetZiMuKu(DefaultListModel searchResultModel) {
        this.searchResultModel = searchResultModel;
    }
    Elements resultItems;
    String lastSearch;

    /**
     * Replaces the model's contents with the result titles and keeps resultItems for getTitleLink.
     */
    public void getSearchResult(String search) {
        lastSearch = search;
        try {
            String codedSearch = URLEncoder.encode(search, "utf-8");
            // The base address can be replaced with the zimuku.url system property.
            Document doc = getDocument(System.getProperty("zimuku.url", "http://zimuku.org") + "/search?q=" + codedSearch);
            // The attribute selector compares the whole class attribute text, so an item whose
            // classes differ in order or spacing is skipped.
            resultItems = doc.select("[class=item prel clearfix]");
            searchResultModel.clear();//清楚列表原有数据
            resultItems.forEach((con) -> {
                searchResultModel.addElement(con.select("[class=tt clearfix]").select("b").text());
            });
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(GetZiMuKu.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public void GoBack() {
        getSearchResult(lastSearch);
    }

    String tempTitle;

    public void expandSubtitle(String title) {
        name = title;
        getTitleLink(title);
        setExpandedTitleList();
    }
    String titleLink;

    public void getTitleLink(String title) {
        // If several items carry the title, the last one's link wins; if none does, titleLink
        // keeps the link from an earlier call.
        resultItems.forEach((con) -> {
            for (int i = 0; i < con.select("[class=tt clearfix]").size(); i++) {
                if (con.select("[class=tt clearfix]").select("b").text().equals(title)) {
                    titleLink = con.select("[class=tt clearfix]").select("a").attr("abs:href");
                    System.out.println(titleLink);
                }
            }
        });
    }

    List<SubOfZimuku> subOfZimuku = new ArrayList<>();

    List<SubsOfZimuku> subsOfZimuku = new ArrayList<>();
    String name = "";
    String strHot = "";

    //得到要展开的字幕信息
    public void setExpandedTitleList() {
        Document doc = getDocument(titleLink);
        Elements mainElement = doc.select("[class=subs box clearfix]").select("tbody");
        strHot = "";
        subsOfZimuku.clear();
        mainElement.forEach((con) -> {
            // Each ".first" row yields one entry named after the chosen title, using the row's
            // bold text as title and its first link, made absolute, as link.
            for (int i = 0; i < con.select(".first").size(); i++) {
                subsOfZimuku.add(new SubsOfZimuku(name, con.select(".first").get(i).getElementsByTag("b").text(), con.select(".first").get(i).getElementsByTag("a").first().attr("abs:href")));
            }
            // Only odd-indexed cells are kept: with cells c0 to c3, c1 and c3 are collected, one
            // per line.
            for (int i = 1; i < con.select("[class=tac  hidden-xs]").size(); i += 2) {
                strHot = strHot + con.select("[class=tac  hidden-xs]").get(i).text() + "\n";
            }
        });
        System.out.println(strHot);
        // With nothing collected, strHot is "" and split yields one empty string, so the first
        // entry gets an empty value.
        String[] hot = strHot.split("\\r?\\n");
        // Values are paired by position: the i-th collected value goes to the i-th entry, and
        // values beyond the last entry are dropped.
        for (int i = 0; i < hot.length && i < subsOfZimuku.size(); i++) {
            subsOfZimuku.get(i).setHot(hot[i]);
        }
        searchResultModel.clear();
        for (int i = 0; i < subsOfZimuku.size(); i++) {
            String tempTitle = subsOfZimuku.get(i).getTitle();
            // downloadSubtitle rebuilds this same display string and compares it, so both formats
            // must stay identical.
            searchResultModel.add(i, tempTitle + "【热度：" + subsOfZimuku.get(i).getHot() + "】");
        }
    }

    public void downloadSubtitle(String title) {
        for (int i = 0; i < subsOfZimuku.size(); i++) {
            String str = subsOfZimuku.get(i).getTitle() + "【热度：" + subsOfZimuku.get(i).getHot() + "】";
            // Every entry whose rebuilt string matches starts a download, so duplicate titles with
            // equal values start several.
            if (str.equals(title)) {
                new DownloadSubtitle(subsOfZimuku.get(i).getTitle(), subsOfZimuku.get(i).getLink(), subsOfZimuku.get(i).getHot()).InitiDownloader();
            }

        }

    }
}
