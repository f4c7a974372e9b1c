package com.elviro.annetconsultation.bean;

/**
 * 卡片按键数据bean
 *
 * @param <T>
 */
public class CardButtonBean<T> {
    /**
     * Leaves icSrc and alpha at 0 and the headline, subhead and expand fields null.
     */
    public CardButtonBean() {
    }

    private int icSrc; //按键上小图标资源id
    private String headline; //主标题
    private String subhead; //副标题
    private int alpha = 0; //透明度
    private T expand; //拓展字段

    /**
     * Alpha is stored as an int and widened to float here, so a stored 128 returns 128.0f. It is
     * not scaled to 0–1.
     */
    public float getAlpha() {
        return this.alpha;
    }

    public T getExpand() {
        return this.expand;
    }

    public String getHeadline() {
        return this.headline;
    }

    public int getIcSrc() {
        return this.icSrc;
    }

    public String getSubhead() {
        return this.subhead;
    }

    /**
     * Takes an int, unlike the float getter, so fractional alpha values cannot be stored.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setExpand(T expand) {
        this.expand = expand;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setIcSrc(int icSrc) {
        this.icSrc = icSrc;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    /**
     * 构造器
     *
     * @param icSrc
     * @param headline
     */
    public CardButtonBean(int icSrc, String headline) {
        // Constructors that omit alpha leave it at 0, and those that omit subhead or expand leave
        // them null.
        this.icSrc = icSrc;
        this.headline = headline;
    }


    /**
     * 构造器
     *
     * @param icSrc
     * @param headline
     * @param subhead
     */
    public CardButtonBean(int icSrc, String headline, String subhead) {
        this.icSrc = icSrc;
        this.headline = headline;
        this.subhead = subhead;
    }

    /**
     * 构造器
     *
     * @param icSrc
     * @param headline
     * @param alpha
     * @param expand
     */
    public CardButtonBean(int icSrc, String headline, int alpha, T expand) {
        this.icSrc = icSrc;
        this.headline = headline;
        this.alpha = alpha;
        this.expand = expand;
    }

    /**
     * 构造器
     *
     * @param icSrc
     * @param headline
     * @param subhead
     * @param expand
     */
    public CardButtonBean(int icSrc, String headline, String subhead, T expand) {
        this.icSrc = icSrc;
        this.headline = headline;
        this.subhead = subhead;
        this.expand = expand;
    }

    /**
     * 构造器
     *
     * @param icSrc
     * @param headline
     * @param expand
     */
    public CardButtonBean(int icSrc, String headline, T expand) {
        this.icSrc = icSrc;
        this.headline = headline;
        this.expand = expand;
    }

}
