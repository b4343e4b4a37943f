package com.networkbench.agent.impl.net.parser;

import org.apache.http.util.CharArrayBuffer;

/**
 * Stand-in for the Tingyun agent's ParserState: one state of the parser that reads an HTTP
 * response stream char by char. The default consume() collects a line (CR kept, LF ends it), hands
 * it to parseLine() and moves the context to getNextState(), or to getOverflowState() once the
 * line would pass getMaxLineLength(); parseLine() returning false ends parsing (EndState). The
 * position is the stream offset after the last char this state consumed.
 */
public abstract class ParserState {
    private final HttpParserContext context;
    private int position;
    private CharArrayBuffer lineBuffer;
    protected int charsConsumed;

    public ParserState(ParserState parent) {
        this(parent.getContext());
        position = parent.getPosition();
    }

    protected ParserState(HttpParserContext context) {
        this.context = context;
    }

    public HttpParserContext getContext() {
        return context;
    }

    public int getPosition() {
        return position + charsConsumed;
    }

    /** Starts (or restarts) this state at a stream offset. */
    public void setPosition(int position) {
        this.position = position;
        charsConsumed = 0;
    }

    public CharArrayBuffer getLineBuffer() {
        if (lineBuffer == null) {
            lineBuffer = new CharArrayBuffer(Math.max(1, getInitialLineCapacity()));
        }
        return lineBuffer;
    }

    protected abstract int getInitialLineCapacity();

    protected abstract int getMaxLineLength();

    public abstract ParserState getNextState();

    public abstract ParserState getOverflowState();

    public abstract boolean parseLine(CharArrayBuffer line);

    /** Takes one char of the stream (-1: the stream ended); true when the state changed. */
    public boolean consume(int ch) {
        if (ch == -1) {
            onStreamEnd();
            return true;
        }
        charsConsumed++;
        if (ch == '\n') {
            ParserState next = parseLine(getLineBuffer()) ? getNextState() : EndState.INSTANCE;
            moveTo(next);
            return next != this;
        }
        if (getLineBuffer().length() >= getMaxLineLength()) {
            moveTo(getOverflowState());
            return true;
        }
        getLineBuffer().append((char) ch);
        return false;
    }

    /** Hands the stream, from the current position on, to the next state. */
    protected void moveTo(ParserState next) {
        next.setPosition(getPosition());
        context.setState(next);
    }

    /** The stream ended inside this state: no message ends here, parsing stops. */
    public void onStreamEnd() {
        context.setState(EndState.INSTANCE);
    }
}
