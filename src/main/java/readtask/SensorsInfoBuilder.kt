/*
 * Builds tracking properties for a short-play episode, with the play and episode ids sent as
 * strings, plus the name and order.
 */
package readtask

import com.torbedor.app.vod.scene.data.ShortPlayDetailResponsePage
import org.json.JSONObject

object SensorsInfoBuilder {

    fun build(item: ShortPlayDetailResponsePage.EpisodeItem): JSONObject {
        return JSONObject()
            .put("duanju_id", item.playId.toString())
            .put("duanju_name", item.playName)
            .put("juji_id", item.id.toString())
            .put("juji_order", item.order)
    }
}
