/*
 * Plain holder for a single integer dialogue limit, which stays 0 until set.
 */
package com.dravelio.base.data.bean;

public class AiDialogueConfigBean {
    /**
     * 对话 字/字母 限制
     */
    private int wordRestrict;

    public final int getWordRestrict() {
        return this.wordRestrict;
    }

    public final void setWordRestrict(int wordRestrict) {
        this.wordRestrict = wordRestrict;
    }
}
