/*
 * Runs the same search and title lookup as GetZiMuKu against a shared list model, but expanding a
 * title only prints what its page holds to standard output. getSearchResult fills resultItems and
 * the model with result titles. expandSubtitle then needs a prior search, finds the title's link,
 * and prints each entry's title and link plus the odd-indexed cells, leaving the model unchanged.
 */
package belvalor.top;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class GetZiMuKu1 {

    public Document getDocument(String url) {
        Document doc = new Document(url);
        try {
            doc = Jsoup.connect(url).timeout(5000).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When the request fails or exceeds 5000 ms, this returns an empty document with the URL
        // as base, so callers select nothing.
        return doc;
    }

    DefaultListModel searchResultModel;

    public GetZiMuKu1(DefaultListModel searchResultModel) {
        this.searchResultModel = searchResultModel;
    }
    Elements resultItems;
    String lastSearch;

    public void getSearchResult(String search) {
        lastSearch = search;
        try {
            String codedSearch = URLEncoder.encode(search, "utf-8");
            Document doc = getDocument(System.getProperty("zimuku.url", "http://zimuku.org") + "/search?q=" + codedSearch);
            resultItems = doc.select("[class=item prel clearfix]");
            searchResultModel.clear();//清楚列表原有数据
            resultItems.forEach((con) -> {
                searchResultModel.addElement(con.select("[class=tt clearfix]").select("b").text());
            });
        } catch (UnsupportedEncodingException ex) {
            Logger.getLogger(GetZiMuKu1.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    /**
     * Repeats lastSearch, which an earlier getSearchResult call must have set.
     */
    public void GoBack() {
        getSearchResult(lastSearch);
    }

    String tempTitle;

    public void expandSubtitle(String title) {
        getTitleLink(title);
        setExpandedTitleList();
    }
    String titleLink;

    public void getTitleLink(String title) {
        // Requires a prior getSearchResult, because resultItems is null until then; when several
        // items match, the last link is kept.
        resultItems.forEach((con) -> {
            for (int i = 0; i < con.select("[class=tt clearfix]").size(); i++) {
                if (con.select("[class=tt clearfix]").select("b").text().equals(title)) {
                    titleLink = con.select("[class=tt clearfix]").select("a").attr("abs:href");
                    System.out.println(titleLink);
                }
            }
        });
    }

    public void setExpandedTitleList() {
        Document doc = getDocument(titleLink);
        Elements mainElement = doc.select("[class=subs box clearfix]").select("tbody");
        mainElement.forEach((con) -> {
            // Prints every ".first" row. Index i addresses the b and a elements gathered across
            // all ".first" rows.
            for (int i = 0; i < con.select(".first").size(); i++) {
                System.out.println(i + "==>" + con.select(".first").select("b").get(i).text());
                System.out.println(con.select(".first").select("a").get(i).attr("abs:href"));
            }
            // Starting at 1 and stepping by 2 prints cells 1, 3, 5 and so on; with four cells, two
            // lines print.
            for (int i = 1; i < con.select("[class=tac  hidden-xs]").size(); i += 2) {
                System.out.println(con.select("[class=tac  hidden-xs]").get(i).text());
            }
        });
    }

}
