/*
 * Callback for the sidebar configuration: receives new row groups and a new ranking value.
 */
package app.mirevia;

import java.util.ArrayList;

/**
 * 首页侧边栏配置监听器
 * 
 */
public interface MireViaListener {
    public void onRowsUpdated(ArrayList<SlideRowGroup> rowGroup);
    
    public void onRankingUpdated(String ranking);
}
