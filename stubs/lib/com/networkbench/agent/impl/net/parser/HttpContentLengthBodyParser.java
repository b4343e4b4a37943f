package com.networkbench.agent.impl.net.parser;

import com.networkbench.agent.impl.util.AgentAssert;

import org.apache.http.util.CharArrayBuffer;

/**
 * Stand-in for the Tingyun agent's fixed-length body state: counts contentLength chars, then the
 * message ends and the next response starts. A stream that ends first ends the message there.
 */
public class HttpContentLengthBodyParser extends ParserState {
    private final int contentLength;

    public HttpContentLengthBodyParser(ParserState parent, int contentLength) {
        super(parent);
        this.contentLength = contentLength;
    }

    @Override
    protected int getInitialLineCapacity() {
        return 0;
    }

    @Override
    protected int getMaxLineLength() {
        return 0;
    }

    @Override
    public boolean consume(int ch) {
        if (ch == -1) {
            onStreamEnd();
            return true;
        }
        charsConsumed++;
        if (charsConsumed >= contentLength) {
            getContext().onMessageEnd(getPosition());
            moveTo(getNextState());
            return true;
        }
        return false;
    }

    @Override
    public ParserState getNextState() {
        return getContext().getStartState();
    }

    /** Never reached: this state keeps no line. */
    @Override
    public ParserState getOverflowState() {
        AgentAssert.assertTrue(false);
        return null;
    }

    @Override
    public boolean parseLine(CharArrayBuffer line) {
        AgentAssert.assertTrue(false);
        return false;
    }

    @Override
    public void onStreamEnd() {
        getContext().onMessageEnd(getPosition());
        getContext().setState(EndState.INSTANCE);
    }
}
