// Stand-in for the anet network library's ExceptionStatistic: a failed request's code and message.
package anet.channel.statist;

public class ExceptionStatistic {
    public final int resultCode;
    public final String errorMsg;
    public final RequestStatistic requestStatistic;
    public final Throwable exception;

    public ExceptionStatistic(int resultCode, String errorMsg, RequestStatistic requestStatistic, Throwable exception) {
        this.resultCode = resultCode;
        this.errorMsg = errorMsg;
        this.requestStatistic = requestStatistic;
        this.exception = exception;
    }
}
