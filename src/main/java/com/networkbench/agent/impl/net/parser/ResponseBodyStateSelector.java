/*
 * Parses response headers, then picks the body parser using the response status code and the
 * request method from the context.
 */
package com.networkbench.agent.impl.net.parser;

import com.networkbench.agent.impl.util.AgentAssert;

public class ResponseBodyStateSelector extends HttpHeaderParser {
    private int statusCode;

    public ResponseBodyStateSelector(ParserState parent,int statusCode) {
        super(parent);
        this.statusCode=statusCode;
    }

    /**
     * Checked in order: no-body status or HEAD, chunked, positive Content-Length, Content-Length
     * 0, CONNECT, then read until close. So a chunked response with Content-Length 10 is still
     * parsed as chunked. Cases without a body end the message at the current position and return
     * to the start state for the next message.
     */
    @Override
    protected ParserState createBodyParser() {
        ParserState nextState;

        if(hasNoBody()){
            getContext().onMessageEnd(getPosition());
            nextState =getContext().getStartState();

        }else if(isChunked()){
            nextState =new HttpChunkSizeParser(this);

        }else if(hasContentLength()){
            if(getContentLength()>0){
                nextState=new HttpContentLengthBodyParser(this,getContentLength());

            }else{
                getContext().onMessageEnd(getPosition());
                nextState =getContext().getStartState();
            }

        }else if(getContext().getMethod().equals("CONNECT")){
            getContext().onMessageEnd(getPosition());
            nextState=getContext().getStartState();

        }else{
            nextState =new HttpCloseDelimitedBodyParser(this);
        }

        AgentAssert.assertNotNull(nextState);
        return nextState;
    }

    // responses to HEAD and 1xx, 204 and 304 responses carry no body
    private boolean hasNoBody(){

        if(getContext().getMethod().equals("HEAD")){
            return true;
        }

        // For example, status 101 or 304 ends the message even when Content-Length is 500.
        if((statusCode>=100&&statusCode<=199)
                ||statusCode==204
                ||statusCode==304){
            return true;
        }

        return false;

    }
}
