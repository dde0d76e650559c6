package cn.jiguang.privates.push.api;

/**
 * A custom message as the app receives it.
 */
public class CustomMessage {

    /**
     * Plain fields without checks; any field left unset stays null.
     */
    public String messageId;
    public String appId;
    public String senderId;
    public String message;
    public String contentType;
    public String title;
    public String extra;
}
