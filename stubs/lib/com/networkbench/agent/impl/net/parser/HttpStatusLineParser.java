package com.networkbench.agent.impl.net.parser;

import com.networkbench.agent.impl.util.AgentLog;

import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

/**
 * Stand-in for the Tingyun agent's response start state: reads the status line ("HTTP/1.1 200
 * OK"), skipping blank lines before it, then hands over to the header parser with the status code.
 */
public class HttpStatusLineParser extends ParserState {
    private int statusCode = -1;

    public HttpStatusLineParser(HttpParserContext context) {
        super(context);
    }

    @Override
    protected int getInitialLineCapacity() {
        return 64;
    }

    @Override
    protected int getMaxLineLength() {
        return 256;
    }

    @Override
    public boolean parseLine(CharArrayBuffer line) {
        if (line.toString().trim().length() == 0) {
            return true;
        }
        try {
            StatusLine status = BasicLineParser.DEFAULT.parseStatusLine(line, new ParserCursor(0, line.length()));
            statusCode = status.getStatusCode();
            AgentLog.debug(AgentLog.TAG, "status:" + statusCode);
            return true;
        } catch (ParseException e) {
            AgentLog.debug(AgentLog.TAG, "exception:" + e.getMessage());
            return false;
        }
    }

    @Override
    public ParserState getNextState() {
        getLineBuffer().clear();
        return statusCode < 0 ? this : new ResponseBodyStateSelector(this, statusCode);
    }

    /** A status line this long is not HTTP: parsing stops. */
    @Override
    public ParserState getOverflowState() {
        return EndState.INSTANCE;
    }
}
