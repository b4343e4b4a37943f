/*
 * Parses HTTP header lines one at a time and records the framing the body parser needs: the first
 * Content-Length, whether Transfer-Encoding is chunked, and the first Host, which is passed to the
 * context. A blank line sets headerEnd, after which getNextState asks the subclass for a body
 * parser through createBodyParser. Until then it clears the line buffer and stays the current
 * state. Lines over MAX_HEADER_LENGTH go to an overflow parser. parseLine returns false on a
 * malformed header, a negative or non-numeric Content-Length, or a filtered request header.
 */
package com.networkbench.agent.impl.net.parser;

import com.networkbench.agent.impl.util.AgentLog;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.ParseException;
import org.apache.http.message.BasicLineParser;
import org.apache.http.util.CharArrayBuffer;

public abstract  class HttpHeaderParser extends ParserState {
    public static final int MAX_HEADER_LENGTH=128;

    private boolean contentLengthFound = false;
    private int contentLength;
    private boolean hostFound = false;
    private boolean headerEnd = false;
    private boolean chunked = false;
    private boolean pending = false;

    public HttpHeaderParser(ParserState parent) {
        super(parent);
    }

    /**
     * Called after each line. Clearing the buffer here lets the next header line start empty.
     */
    @Override
    public ParserState getNextState() {
        ParserState nextState;
        if (headerEnd) {
            nextState = createBodyParser();

        } else {
            getLineBuffer().clear();
            nextState = this;
        }
        return nextState;
    }

    protected abstract ParserState createBodyParser();

    /**
     * Drops the partial long line and passes control to an HttpLineOverflowParser built with this
     * parser as its parent.
     */
    @Override
    public ParserState getOverflowState() {

        getLineBuffer().clear();
        return new HttpLineOverflowParser(this);
    }

    /**
     * Reads the parser's own line buffer, not the parseLine argument. A line that is empty or only
     * '\r' is the blank line after the headers.
     */
    private boolean isLineEmpty(){
        int lineLen=getLineBuffer().length();
        if(lineLen==0||(lineLen==1&&getLineBuffer().charAt(0)=='\r')){
            return true;
        }
        return false;
    }

    @Override
    public boolean parseLine(CharArrayBuffer line) {

        if(this.isLineEmpty()){
            AgentLog.debug(AgentLog.TAG,"is end of header");
            headerEnd = true;
            return true;

        }

        try {
            AgentLog.debug(AgentLog.TAG,"raw buffer = "+line);
            Header header = BasicLineParser.DEFAULT.parseHeader(line);
            HeaderElement[] elements =header.getElements();
            StringBuilder builder= new StringBuilder();

            for (int i = 0; i < elements.length; i++) {
                builder.append(elements[i].getName());
            }

            String ele =builder.toString();
            AgentLog.info( "header.getName() = "+header.getName()+",elements = "+ele);

            // On request parsing only, a Tingyun-Process header blanks the transaction's host and
            // URL and rejects the line.
            if (this instanceof HttpRequestHeaderParser
                    && header.getName().equalsIgnoreCase("Tingyun-Process")) {
              AgentLog.info("HTTP_HEADER = Tingyun-Process is filter");
              getContext().getTransaction().setHost("");
              getContext().getTransaction().setUrlValue("");
              getContext().getTransaction().toString();

              return false;
          }

            // Only the first Content-Length counts. "Content-Length: abc" throws
            // NumberFormatException, which is caught below and gives false.
            if(!contentLengthFound && header.getName().equalsIgnoreCase("content-length")){
                int length=Integer.parseInt(header.getValue());
                if(length<0){
                    return false;
                }
                contentLengthFound = true;
                contentLength = length;
                AgentLog.debug(AgentLog.TAG,"content-length:"+contentLength);
            }else if (header.getName().equalsIgnoreCase("transfer-encoding")){
                chunked=header.getValue().equalsIgnoreCase("chunked");
                AgentLog.debug(AgentLog.TAG,"transfer-encoding:"+chunked);
            }else if(!hostFound && header.getName().equalsIgnoreCase("host")){
                String host=header.getValue();
                if(host!=null){
                    hostFound = true;
                    getContext().setHost(host);
                }
                AgentLog.debug(AgentLog.TAG,"host:"+host);
            }

            return true;

        } catch (ParseException e) {
            AgentLog.debug(AgentLog.TAG,"exception:"+e.getMessage());
            AgentLog.debug(AgentLog.TAG,"exception:"+e.getStackTrace());

        }catch (NumberFormatException e){
            AgentLog.debug(AgentLog.TAG,"exception:"+e.getMessage());
            AgentLog.debug(AgentLog.TAG,"exception:"+e.getStackTrace());

        }
        // Reached only after a caught parse or number error.
        return false;
    }

    public boolean hasContentLength(){
        return contentLengthFound;
    }

    public int getContentLength(){
        return contentLength;
    }

    public boolean isChunked(){
        return chunked;
    }

    /**
     * Starting size of the line buffer. Lines may grow to MAX_HEADER_LENGTH (128).
     */
    @Override
    protected int getInitialLineCapacity() {
        return 100;
    }

    @Override
    protected int getMaxLineLength() {
        return MAX_HEADER_LENGTH;
    }
}
