// Stand-in for the anet network library's RequestStatistic (not served): what a request recorded.
package anet.channel.statist;

import java.util.concurrent.atomic.AtomicBoolean;

public class RequestStatistic {
    public final AtomicBoolean isDone = new AtomicBoolean(false);
    public int statusCode;
    public String msg;
    public long rspEnd;
}
