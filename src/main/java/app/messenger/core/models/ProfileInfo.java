/*
 * An immutable holder passed along the profile stream, from the supplier through decoding to the
 * header observer; any field may be null.
 */
package app.messenger.core.models;

/** The signed-in user's name and the addresses of the profile picture and cover (null if unknown). */
public class ProfileInfo {

    public final String name;
    public final String pictureUrl;
    public final String coverUrl;

    public ProfileInfo(String name, String pictureUrl, String coverUrl) {
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.coverUrl = coverUrl;
    }
}
