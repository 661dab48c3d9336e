/*
 * Downloads one subtitle file and opens it in the viewer. InitiDownloader fetches the page at
 * `link` and takes the absolute href of the `#down1` element. It then downloads that URL's bytes
 * into the `subtitles` folder under the working directory and opens the saved path in FrmSubtitle.
 */
package belvalor.top;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jsoup.Jsoup;

/**
 * Downloads one subtitle into subtitles/ and opens it in FrmSubtitle.
 */
public class DownloadSubtitle {

    public DownloadSubtitle(String title, String link, String hot) {
        this.title = title;
        this.link = link;
        this.hot = hot;
    }

    //下载字幕并打开
    public void InitiDownloader() {
        try {
            // The subtitle page links the file itself from #down1.
            String url = Jsoup.connect(link).timeout(5000).get().select("#down1").attr("abs:href");
            // maxBodySize(0) lifts jsoup's body size cap, so large files are saved whole instead
            // of truncated.
            byte[] body = Jsoup.connect(url).ignoreContentType(true).maxBodySize(0).timeout(5000).execute().bodyAsBytes();
            File file = new File("subtitles", url.substring(url.lastIndexOf('/') + 1));
            // Files.write does not create missing parent directories, so the folder is created
            // first.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            System.out.println("--> saved " + file.getPath());
            new FrmSubtitle(file.getPath()).setVisible(true);
        } catch (IOException ex) {
            // Any network or write failure is only logged, and no viewer is opened.
            Logger.getLogger(DownloadSubtitle.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    String title;
    String link;
    String hot;
}
