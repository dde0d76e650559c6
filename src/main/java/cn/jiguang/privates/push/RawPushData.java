package cn.jiguang.privates.push;

/**
 * A push message as the transport hands it over: the request id to acknowledge, its type, its id
 * and its text content.
 */
public class RawPushData {

    private final long rid;
    private final int messageType;
    private final long messageId;
    private final String content;

    /**
     * Values are kept as given, without checks. All fields are final, so an instance never
     * changes.
     */
    public RawPushData(long rid, int messageType, long messageId, String content) {
        this.rid = rid;
        this.messageType = messageType;
        this.messageId = messageId;
        this.content = content;
    }

    public long getRid() {
        return rid;
    }

    public int getMessageType() {
        return messageType;
    }

    public long getMessageId() {
        return messageId;
    }

    public String getContent() {
        return content;
    }
}
