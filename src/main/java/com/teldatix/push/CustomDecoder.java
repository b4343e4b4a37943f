/*
 * Splits the push byte stream into frames: a 6-byte header, then a body whose length is stored in
 * header bytes 2 to 5. Each body is returned as a UTF-8 String. decode is fully overridden and
 * reads only maxFrameLength from the constructor arguments. A wrong first byte, a negative length
 * or an oversized frame throws. A partial frame returns null so Netty waits for more bytes.
 */
package com.teldatix.push;

import android.util.Log;

import com.teldatix.push.sdk.ByteUtil;
import com.teldatix.push.sdk.MsgBuilder;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.CorruptedFrameException;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.TooLongFrameException;

public class CustomDecoder extends LengthFieldBasedFrameDecoder {

    private static final int HEADER_SIZE = 6;

    private final int maxFrameLength;

    public CustomDecoder(int maxFrameLength, int lengthFieldOffset, int lengthFieldLength, int lengthAdjustment, int initialBytesToStrip, boolean failFast) {
        super(maxFrameLength, lengthFieldOffset, lengthFieldLength, lengthAdjustment, initialBytesToStrip, failFast);
        this.maxFrameLength = maxFrameLength;
    }

    @Override
    protected synchronized Object decode(ChannelHandlerContext ctx, ByteBuf in) throws Exception {

        if (in == null) {
            return null;
        }
        if (in.readableBytes() < HEADER_SIZE) {
            return null;
        }
        // The header is copied from absolute index 0, so the frame must start at the beginning of
        // the buffer. discardReadBytes below keeps that true after each frame.
        ByteBuf headbuf = in.copy(0, HEADER_SIZE);
        byte[] msgHead = new byte[HEADER_SIZE];
        headbuf.readBytes(msgHead);
        headbuf.release();
        if (msgHead[0] != MsgBuilder.MSG_HEAD_FIXED) {
            Log.i("PushService", "CustomDecoder decode head flag=" + ByteUtil.bytesToHexString(msgHead));
            throw new Exception("未获取到正确头部");
        } else {
            Log.i("PushService", "CustomDecoder decode fixFlag= 0x8d right flag");
        }
        //头部第3~6字节为大端序的包体长度
        int length = (msgHead[2] & 0xFF) << 24 | (msgHead[3] & 0xFF) << 16 | (msgHead[4] & 0xFF) << 8 | (msgHead[5] & 0xFF);
        Log.i("PushService", "CustomDecoder decode 包长度：length=" + length + ", msgHead=" + ByteUtil.bytesToHexString(msgHead));
        // A top length byte of 0x80 or more produces a negative int.
        if (length < 0) {
            throw new CorruptedFrameException("negative frame length: " + length);
        }
        // The long cast stops length + 6 from overflowing int, and the limit applies to header and
        // body together.
        if ((long) length + HEADER_SIZE > maxFrameLength) {
            throw new TooLongFrameException("frame length " + length + " exceeds " + maxFrameLength);
        }
        if (in.readableBytes() < length + HEADER_SIZE) {
            Log.i("PushService", "CustomDecoder decode 可读内容length=" + in.readableBytes() + ", 包长度：length=" + length);

            // Returning null tells Netty to keep accumulating bytes until the whole frame is
            // buffered.
            return null;
        }
        // readBytes moves the reader index past the whole frame, consuming both header and body.
        headbuf = in.readBytes(length + HEADER_SIZE);
        byte[] org = new byte[length + HEADER_SIZE];
        headbuf.readBytes(org);
        headbuf.release();
        Log.i("PushService", "CustomDecoder decode org=" + ByteUtil.bytesToHexString(org));
        byte[] result = new byte[length];
        System.arraycopy(org, HEADER_SIZE, result, 0, result.length);
        // Moves the remaining unread bytes to the start of the buffer, so the next header copy at
        // index 0 lines up.
        in.discardReadBytes();
        return new String(result, "UTF-8");
    }
}
