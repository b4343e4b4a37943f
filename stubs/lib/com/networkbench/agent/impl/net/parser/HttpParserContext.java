package com.networkbench.agent.impl.net.parser;

/**
 * Stand-in for the Tingyun agent's parser context: gives the parser states the request method it
 * was made with (HEAD and CONNECT answers have no body), the state that reads the next response
 * and the transaction's host and URL. Nothing here feeds it a stream, so it keeps neither the
 * state the parser moves to, nor the Host header, nor where messages ended.
 */
public class HttpParserContext {
    private final String method;
    private final HttpTransactionInfo transaction = new HttpTransactionInfo();

    public HttpParserContext(String method) {
        this.method = method;
    }

    /** The state that reads the status line of the next response. */
    public ParserState getStartState() {
        return new HttpStatusLineParser(this);
    }

    public void setState(ParserState state) {
    }

    public String getMethod() {
        return method;
    }

    public void setHost(String host) {
    }

    public HttpTransactionInfo getTransaction() {
        return transaction;
    }

    public void onMessageEnd(int position) {
    }
}
