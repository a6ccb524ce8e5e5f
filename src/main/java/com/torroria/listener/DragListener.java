package com.torroria.listener;

/** Drag-to-delete of a picture grid: whether a drag runs and whether the cell is over the delete bar. */
public interface DragListener {
    void deleteState(boolean isDelete);

    void dragState(boolean isStart);
}
