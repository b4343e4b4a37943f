package com.networkbench.agent.impl.net.parser;

import com.networkbench.agent.impl.util.AgentLog;

import org.apache.http.util.CharArrayBuffer;

/**
 * Stand-in for the Tingyun agent's chunk-size state of a chunked body: reads a chunk-size line
 * (hex, extensions after ';' ignored) and hands the chunk to HttpChunkBodyParser, which comes back
 * here after the chunk's CRLF. After the zero-size chunk it reads the trailer lines up to the
 * blank one, where the message ends.
 */
public class HttpChunkSizeParser extends ParserState {
    private int chunkSize = -1;
    private boolean trailers;
    private boolean messageEnd;

    public HttpChunkSizeParser(ParserState parent) {
        super(parent);
    }

    @Override
    protected int getInitialLineCapacity() {
        return 16;
    }

    @Override
    protected int getMaxLineLength() {
        return 128;
    }

    @Override
    public boolean parseLine(CharArrayBuffer line) {
        String text = line.toString().trim();
        if (trailers) {
            messageEnd = text.length() == 0;
            return true;
        }
        int semicolon = text.indexOf(';');
        if (semicolon >= 0) {
            text = text.substring(0, semicolon).trim();
        }
        try {
            chunkSize = Integer.parseInt(text, 16);
        } catch (NumberFormatException e) {
            AgentLog.debug(AgentLog.TAG, "bad chunk size:" + text);
            return false;
        }
        AgentLog.debug(AgentLog.TAG, "chunk size:" + chunkSize);
        trailers = chunkSize == 0;
        return chunkSize >= 0;
    }

    @Override
    public ParserState getNextState() {
        getLineBuffer().clear();
        if (messageEnd) {
            getContext().onMessageEnd(getPosition());
            return getContext().getStartState();
        }
        if (trailers || chunkSize < 0) {
            return this;
        }
        int size = chunkSize;
        chunkSize = -1;
        return new HttpChunkBodyParser(this, size);
    }

    /** A trailer line this long is skipped; a chunk-size line this long is not HTTP. */
    @Override
    public ParserState getOverflowState() {
        getLineBuffer().clear();
        return trailers ? new HttpLineOverflowParser(this) : EndState.INSTANCE;
    }
}
