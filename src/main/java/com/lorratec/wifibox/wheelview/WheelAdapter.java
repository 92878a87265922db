package com.lorratec.wifibox.wheelview;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {
    /**
     * 需要展示条数
     * @return the item count
     */
    public int getItemsCount();

    /**
     * 获取展示的内容
     * @param index the item index
     * @return the item string
     */
    public String getItem(int index);

    /**
     * 最长的展示内容对应的宽度
     * @return the maximum length among the items
     */
    public int getMaximumLength();
}
