/*
 * Carries the images picked in the album. The list is kept by reference, not copied.
 */
package com.solsario.imservice.event;

import com.solsario.ui.adapter.album.ImageItem;

import java.util.List;

/**
 * 图片选择完成的事件：选中的图片列表
 */
public class SelectEvent {

    private List<ImageItem> list;

    public SelectEvent(List<ImageItem> list) {
        this.list = list;
    }

    public List<ImageItem> getList() {
        return list;
    }
}
