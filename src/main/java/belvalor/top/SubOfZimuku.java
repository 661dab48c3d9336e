package belvalor.top;

/**
 * One subtitle of the site; GetZiMuKu keeps a list of this type that nothing fills yet.
 */
public class SubOfZimuku {
}
