package shelf;

import com.torbedor.iReader.tools.Util;

/**
 * What the shelf head (ViewHeadLayout) shows: the recommend-video card (ShelfRecVideoParentView) or
 * the digest / read-reward row. The card needs a video from the shelf's rec-video request
 * (ShelfRecVideoHelper, URL_BOOKSHELF_REC_VIDEO) and the video player kit; neither is in this build,
 * so no video source is configured and the head shows the digest row.
 */
public class BookContent {

    /**
     * True when the head shows the recommend-video card; false while no video source is configured.
     */
    public static boolean isRecVideoEnabled() {
        return false;
    }

    /**
     * The head's top part above the video card, in px.
     */
    public static int getTopHeight() {
        return Util.dipToPixel2(25);
    }
}
