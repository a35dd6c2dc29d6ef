/*
 * Holds a gift's image address and the address that GiftPopup opens when the gift is tapped.
 */
package gift;

public class GiftInfo {
    public String imageUrl;
    public String url;
}
