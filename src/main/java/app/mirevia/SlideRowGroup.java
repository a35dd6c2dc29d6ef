/*
 * Holds an ordered, lazily created list of sidebar rows. size, isEmpty and getRow treat a list
 * that was never created as empty.
 */
package app.mirevia;

import com.torbedor.iReader.Slide.SlideRow;

import java.util.ArrayList;

/**
 * SlideRow分组
 * 
 */
public class SlideRowGroup {
    public ArrayList<SlideRow> rows;
    
    public SlideRowGroup() {
        
    }
    
    public void addRow(SlideRow bar) {
        if (rows == null) {
            rows = new ArrayList<SlideRow>();
        }
        rows.add(bar);
    }
    
    public SlideRow getRow(int index) {
        // Out-of-range or negative indexes return null instead of throwing.
        if (index >= size() || index < 0 || isEmpty()) {
            return null;
        }
        return rows.get(index);
    }
    
    public boolean isEmpty() {
        return (rows == null || rows.isEmpty());
    }
    
    public int size() {
        if (isEmpty()) {
            return 0;
        }
        return rows.size();
    }
}
