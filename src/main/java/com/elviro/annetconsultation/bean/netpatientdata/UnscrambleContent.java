/*
 * Holds one piece of content tied by unscrambleId to another record, with a position number and a
 * type string. The nested Type class lists the type values as constants.
 */
package com.elviro.annetconsultation.bean.netpatientdata;

import java.io.Serializable;

public class UnscrambleContent implements Serializable {

    private String content;
    /**
     * No ordering or uniqueness is enforced; sorting by it must handle null, since unboxing null
     * throws.
     */
    private Integer seqNo;
    /**
     * Any string is accepted; nothing restricts it to the Type constants, so compare it with
     * equals against them.
     */
    private String type;
    private Long unscrambleId;

    public String getContent() {
        return content;
    }

    public Integer getSeqNo() {
        return seqNo;
    }

    public String getType() {
        return type;
    }

    public Long getUnscrambleId() {
        return unscrambleId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSeqNo(Integer seqNo) {
        this.seqNo = seqNo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnscrambleId(Long unscrambleId) {
        this.unscrambleId = unscrambleId;
    }

    public static class Type {

        /**
         * 文本
         */
        public static final String TEXT_TYPE = "text";

        /**
         * 语音
         */
        public static final String VOICE_TYPE = "voice";

        /**
         * 图像
         */
        public static final String IMAGE_TYPE = "image";

        /**
         * 视频
         */
        public static final String VIDEO_TYPE = "video";

    }
}
