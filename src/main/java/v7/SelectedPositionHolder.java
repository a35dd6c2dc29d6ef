package v7;

/**
 * 书格 adapter 记着的“当前选中（正被拖动）的格子”位置
 */
public interface SelectedPositionHolder {
    int getSelectedPosition();

    void setSelectedPosition(int selectedPosition);
}
