/*
 * Reads one chunk's data plus the CRLF after it, one character at a time, in a chunked HTTP body.
 * After bodyLength data characters it watches for '\n', then hands the current position to the
 * HttpChunkSizeParser it was built with, so that parser reads the next chunk-size line. End of
 * stream ends the message, and a malformed terminator ends parsing.
 */
package com.networkbench.agent.impl.net.parser;

import com.networkbench.agent.impl.util.AgentAssert;
import com.networkbench.agent.impl.util.AgentLog;
import org.apache.http.util.CharArrayBuffer;

public class HttpChunkBodyParser extends ParserState{

    private HttpChunkSizeParser nextState;

    private int bodyLength;

    private int charsRead=0;

    public HttpChunkBodyParser(HttpChunkSizeParser nextState,int bodyLength) {
        super(nextState);
        this.nextState=nextState;
        this.bodyLength=bodyLength;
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

        // chunk data is followed by a CRLF
        if(charsRead>=bodyLength+2){
            // Once the data and its two-character CRLF are counted, further characters are not
            // taken.
            return false;
        }

        // -1 marks end of stream, so the message closes at the current position, even mid-chunk.
        if(ch==-1){
            getContext().onMessageEnd(getPosition());
            getContext().setState(EndState.INSTANCE);
            return true;
        }

        charsConsumed++;
        char currentCh=(char) ch;

        charsRead++;
        // Past the data, only the terminator is left: with bodyLength 5, characters 1 to 5 are
        // data, 6 is expected to be '\r' and 7 '\n'. A '\n' at 6 also hands off.
        if (charsRead > bodyLength) {
            if(currentCh=='\n'){
                nextState.setPosition(getPosition());
                getContext().setState(nextState);
                return true;
            }
            // If the seventh character (bodyLength+2) is not '\n', the chunk is malformed and
            // parsing stops in EndState.
            if(charsRead==bodyLength+2 && '\n' != currentCh){
                getContext().setState(EndState.INSTANCE);
                return true;
            }
        }
        return false;
    }

    @Override
    public ParserState getNextState() {
        return this.nextState;
    }

    @Override
    public ParserState getOverflowState() {
        // Characters are taken one by one here, not as lines, so this path is not expected and the
        // assert flags it.
        AgentAssert.assertTrue(false);
        return null;
    }

    @Override
    public boolean parseLine(CharArrayBuffer line) {
        AgentLog.debug(AgentLog.TAG,"HttpChunkBodyParser parse");
        AgentAssert.assertTrue(false);
        return true;
    }

    @Override
    public void onStreamEnd() {
        getContext().onMessageEnd(getPosition());
        getContext().setState(EndState.INSTANCE);
    }
}
