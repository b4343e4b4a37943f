package com.networkbench.agent.impl.net.parser;

import com.networkbench.agent.impl.util.AgentAssert;

import org.apache.http.util.CharArrayBuffer;

/**
 * Stand-in for the Tingyun agent's close-delimited body state: the body runs until the stream
 * ends, where the message ends and parsing stops.
 */
public class HttpCloseDelimitedBodyParser extends ParserState {

    public HttpCloseDelimitedBodyParser(ParserState parent) {
        super(parent);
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
        return false;
    }

    @Override
    public ParserState getNextState() {
        return EndState.INSTANCE;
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
