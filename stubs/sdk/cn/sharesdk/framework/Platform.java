// Stand-in for ShareSDK's cn.sharesdk.framework.Platform: a sharing platform, known by name.
package cn.sharesdk.framework;

public class Platform {
    /** The action code ShareSDK reports for a share. */
    public static final int ACTION_SHARE = 9;

    private final String name;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
