package com.fenlenor.tjej.base;

/**
 * 页面初始化的三个步骤，由各页面在 onCreate / onViewCreated 中依次调用
 */
public interface BaseInterface {
    /**
     * 初始化控件
     */
    void initView();

    /**
     * 加载赋值
     */
    void initData();

    /**
     * 初始化控件操作
     */
    void initViewOperate();
}
