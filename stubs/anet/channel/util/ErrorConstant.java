// Stand-in for the anet network library's ErrorConstant: the message for an error code.
package anet.channel.util;

public class ErrorConstant {
    public static String getErrMsg(int code) {
        switch (code) {
            case -202:
                return "request timed out";
            default:
                return "request failed (" + code + ")";
        }
    }
}
