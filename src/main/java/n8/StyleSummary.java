/*
 * Snapshot of a read style's line and section spacing under its id. of() copies the values from
 * ConfigMgr.getStyle at call time, so later style edits are not reflected.
 */
package n8;

import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Config.ConfigMgr;

public class StyleSummary {

    public static final float LINE_SPACE_MAX = 1.0F;
    public static final float SECT_SPACE_MAX = 2.0F;

    public final String id;
    public final float lineSpace;
    public final float sectSpace;

    public StyleSummary(String id, float lineSpace, float sectSpace) {
        this.id = id;
        this.lineSpace = lineSpace;
        this.sectSpace = sectSpace;
    }

    public static StyleSummary of(String id) {
        Config_Read.ReadStyle style = ConfigMgr.getStyle(id);
        return new StyleSummary(id, style.lineSpace, style.sectSpace);
    }
}
