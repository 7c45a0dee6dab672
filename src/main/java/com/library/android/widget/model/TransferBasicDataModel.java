/*
 * Holds one mutable int, defaulting to 0, behind a getter and setter, on top of BasicModel.
 */
package com.library.android.widget.model;

/**
 * 在内部类与外部方法之间传递基础数据
 */
public class TransferBasicDataModel extends BasicModel {

    private static final long serialVersionUID = 1L;

    private int intType;

    public int getIntType() {
        return intType;
    }

    public void setIntType(int intType) {
        this.intType = intType;
    }
}
