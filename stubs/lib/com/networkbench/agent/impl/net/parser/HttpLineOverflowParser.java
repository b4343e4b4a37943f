package com.networkbench.agent.impl.net.parser;

import com.networkbench.agent.impl.util.AgentAssert;

import org.apache.http.util.CharArrayBuffer;

/**
 * Stand-in for the Tingyun agent's overflow state: skips the rest of a line too long for its
 * parent's buffer, then gives the stream back to the parent at the next line.
 */
public class HttpLineOverflowParser extends ParserState {
    private final ParserState parent;

    public HttpLineOverflowParser(ParserState parent) {
        super(parent);
        this.parent = parent;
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
        if (ch == '\n') {
            moveTo(parent);
            return true;
        }
        return false;
    }

    @Override
    public ParserState getNextState() {
        return parent;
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
}
