/*
 * Builds outgoing push frames in the layout CustomDecoder reads: the fixed marker byte, a type
 * byte, a 4-byte big-endian body length, then the UTF-8 body.
 */
package com.teldatix.push.sdk;

import java.io.UnsupportedEncodingException;

public class MsgBuilder {
    public final static byte MSG_HEAD_FIXED = (byte) 0x8D;

    /**
     * 构建消息：6字节头部（固定标志、类型、4字节大端长度）加UTF-8编码的正文
     */
    public static byte[] buildMsg(byte msgType, String jsonstr) {
        byte[] fixedHead = new byte[6];
        fixedHead[0] = MSG_HEAD_FIXED;
        fixedHead[1] = 1;
        try {
            byte[] bs = jsonstr.getBytes("UTF-8");
            // The length counts encoded bytes, not characters; for example, "é" adds 2.
            int bslength = bs.length;
            fixedHead[2] = (byte) ((bslength >> 24) & 0xFF);
            fixedHead[3] = (byte) ((bslength >> 16) & 0xFF);
            fixedHead[4] = (byte) ((bslength >> 8) & 0xFF);
            fixedHead[5] = (byte) ((bslength) & 0xFF);
            return ByteUtil.addBytes(fixedHead, bs);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if UTF-8 is unsupported, and every Java platform is required to support it.
        return null;
    }
}
