package com.networkbench.agent.impl.net.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Tingyun agent's parser context: runs the states over the bytes of one HTTP
 * response stream (possibly several responses in a row) and keeps what they find: the request
 * method it was made with (HEAD and CONNECT answers have no body), the Host header, the stream
 * offsets where messages ended, and the transaction's host and URL.
 */
public class HttpParserContext {
    private final String method;
    private final HttpTransactionInfo transaction = new HttpTransactionInfo();
    private final List<Integer> messageEnds = new ArrayList<Integer>();
    private ParserState state;
    private String host;

    public HttpParserContext(String method) {
        this.method = method;
        state = getStartState();
    }

    /** Feeds bytes of the stream, one char per byte. */
    public void feed(byte[] bytes, int offset, int length) {
        for (int i = offset; i < offset + length; i++) {
            state.consume(bytes[i] & 0xff);
        }
    }

    /** The stream closed. */
    public void end() {
        state.onStreamEnd();
    }

    /** The state that reads the status line of the next response. */
    public ParserState getStartState() {
        return new HttpStatusLineParser(this);
    }

    public ParserState getState() {
        return state;
    }

    public void setState(ParserState state) {
        this.state = state;
    }

    public String getMethod() {
        return method;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public HttpTransactionInfo getTransaction() {
        return transaction;
    }

    public void onMessageEnd(int position) {
        messageEnds.add(position);
    }

    /** Stream offsets just past each complete message, in order. */
    public List<Integer> getMessageEnds() {
        return messageEnds;
    }
}
