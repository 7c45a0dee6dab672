/*
 * Immutable title bar text settings: all three values are fixed in the constructor and only read
 * afterwards, and the color stays an unparsed string.
 */
package com.library.android.ui.browser.model;

/**
 * 标题栏文字：内容、颜色、字号
 */
public class WebText {

    private String text;

    private String textColor;

    private int textSize;

    public WebText(String text, String textColor, int textSize) {
        this.text = text;
        this.textColor = textColor;
        this.textSize = textSize;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }
}
