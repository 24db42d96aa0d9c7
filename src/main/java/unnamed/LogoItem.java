package unnamed;

/**
 * A logo a test can carry: the name shown in the spinner and its drawable.
 */
public class LogoItem {
    public String name;
    public int logoRes;

    public LogoItem(String name, int logoRes) {
        this.name = name;
        this.logoRes = logoRes;
    }
}
