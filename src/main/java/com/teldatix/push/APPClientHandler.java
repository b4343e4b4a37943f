/*
 * Netty inbound handler for the push connection. It casts each message to String, so a decoder
 * earlier in the pipeline must already turn frames into Strings, and passes each one to
 * PushService.handleComingMsg. When the channel goes inactive, it calls
 * PushService.onChannelInactive only if a server address and port are set. A reader-idle event
 * closes the channel, which in turn leads into that inactive path.
 */
package com.teldatix.push;

import android.util.Log;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.timeout.IdleState;
import io.netty.handler.timeout.IdleStateEvent;

public class APPClientHandler extends ChannelInboundHandlerAdapter {
    private PushService pushService;

    /**
     * Fixed to true, so every callback logs.
     */
    private boolean debug = true;

    public APPClientHandler(PushService pushService) {
        this.pushService = pushService;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        if (debug) Log.i("PushService", "APPClientHandler channelActive");

    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        if (debug) Log.i("PushService", "APPClientHandler channelInactive");

        // With no non-empty serverip or no positive serverport, the closed channel is left as is
        // and PushService is not told.
        if(PushService.serverip!=null && !PushService.serverip.isEmpty() && PushService.serverport>0){
            pushService.onChannelInactive();
        }

    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // A message that is not a String makes this cast throw ClassCastException, which Netty
        // routes to exceptionCaught.
        String data = (String)msg;
        if (debug) Log.i("PushService", "APPClientHandler channelRead " + data);
        pushService.handleComingMsg(data);

    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // super forwards the event to the next handler before it is inspected here.
        super.userEventTriggered(ctx, evt);
        if (debug) Log.i("PushService", "APPClientHandler userEventTriggered ");

        if (evt instanceof IdleStateEvent) {
            IdleStateEvent event = (IdleStateEvent) evt;
            IdleState idleState = event.state();
            // If no data is read within the configured idle time, the channel is closed and
            // channelInactive fires. Writer-idle events are only logged.
            if (idleState == IdleState.READER_IDLE) {
                if (debug) Log.i("PushService", "APPClientHandler userEventTriggered READER_IDLE");
                //读空闲，关闭连接
                ctx.channel().close();
            } else if (idleState == IdleState.WRITER_IDLE){
                if (debug) Log.i("PushService", "APPClientHandler userEventTriggered WRITER_IDLE");
            }
        }
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // super passes the exception on to the next handler in the pipeline.
        super.exceptionCaught(ctx, cause);
        if (debug) Log.i("PushService", "APPClientHandler exceptionCaught " + cause);

    }
}
