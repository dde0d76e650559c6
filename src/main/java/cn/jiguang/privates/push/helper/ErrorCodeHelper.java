/*
 * Maps the numeric result codes of message reports to readable descriptions for logs.
 */
package cn.jiguang.privates.push.helper;

/**
 * Words for the result codes that message reports carry.
 */
public class ErrorCodeHelper {

    public static String getDescription(int code) {
        switch (code) {
            case 986:
                return "message arrived outside the allowed push time";
            case 1000:
                return "notification clicked";
            case 1018:
                return "message delivered";
            case 1020:
                return "failed to load a rich message image";
            default:
                // Any code not listed gives an empty string, never null.
                return "";
        }
    }
}
