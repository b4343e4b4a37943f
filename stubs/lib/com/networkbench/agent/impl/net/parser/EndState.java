package com.networkbench.agent.impl.net.parser;

import org.apache.http.util.CharArrayBuffer;

/** Stand-in for the Tingyun agent's EndState: parsing is over; every further char is ignored. */
public class EndState extends ParserState {
    public static final EndState INSTANCE = new EndState();

    private EndState() {
        super((HttpParserContext) null);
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
        return false;
    }

    @Override
    public void setPosition(int position) {
    }

    @Override
    public ParserState getNextState() {
        return this;
    }

    @Override
    public ParserState getOverflowState() {
        return this;
    }

    @Override
    public boolean parseLine(CharArrayBuffer line) {
        return false;
    }

    @Override
    public void onStreamEnd() {
    }
}
