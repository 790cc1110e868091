/*
 * Data for one list row: either a header, or a pair of banners.
 */
package zendevia.org.twapp;

public class bannerItem {
    public boolean headerItem;
    public String headerText;
    
    public int mainBannerID;
    
    public String leftText;
    
    public String rightText;
    
    public int bannerResID;
}
