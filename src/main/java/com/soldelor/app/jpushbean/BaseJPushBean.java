/*
 * Holds the fields common to every push message as plain mutable properties. Subclasses add
 * type-specific fields and extend toString by appending to super.toString().
 */
package com.soldelor.app.jpushbean;

/**
 * 推送消息的基类: 消息id, 标题, 内容, 类型(newstype), 日期和处理状态(0 未处理, 1 已添加, 2 已拒绝).
 * 表 pushMsg 的 ext0 里的 JSON 按类型解析成它或它的子类.
 */
public class BaseJPushBean {
    private String messageId;
    private String title;
    private String content;
    private String contentType;
    private String dataTime;
    /**
     * As an int, status starts at 0, which the class comment defines as unhandled. A bean built
     * without a status therefore counts as unhandled.
     */
    private int status;

    /**
     * The no-argument constructor lets JSON parsing create the bean first and fill its fields
     * afterwards.
     */
    public BaseJPushBean() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getDataTime() {
        return dataTime;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "BaseJPushBean [messageId=" + messageId + ", title=" + title + ", content=" + content
                + ", contentType=" + contentType + ", dataTime=" + dataTime + ", status=" + status + "]";
    }
}
