package com.networkbench.agent.impl.net.parser;

/**
 * Stand-in for the Tingyun agent's request header state (HttpHeaderParser tells request headers
 * from response headers by this class): after the headers, a body of content-length chars, or
 * none, then the next message.
 */
public class HttpRequestHeaderParser extends HttpHeaderParser {

    public HttpRequestHeaderParser(ParserState parent) {
        super(parent);
    }

    @Override
    protected ParserState createBodyParser() {
        if (hasContentLength() && getContentLength() > 0) {
            return new HttpContentLengthBodyParser(this, getContentLength());
        }
        getContext().onMessageEnd(getPosition());
        return getContext().getStartState();
    }
}
