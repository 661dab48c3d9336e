package belvalor.top;

/**
 * One subtitle listed under an expanded title: its title, its page link and its hot value.
 */
public class SubsOfZimuku {

    public SubsOfZimuku(String name, String title, String link) {
        this.name = name;
        this.title = title;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    String name;
    String title;
    String link;
    String hot;
}
