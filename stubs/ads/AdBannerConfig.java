// Stand-in for the ad network's banner settings (an outside ad service that is not rebuilt here).
package ads;

public class AdBannerConfig {
    public static class Settings {
        public int mainColor;
        public String font;
        public int backgroundColor;
        public String textFont;
    }
}
