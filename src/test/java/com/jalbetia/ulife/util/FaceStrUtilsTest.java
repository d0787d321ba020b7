package com.jalbetia.ulife.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FaceStrUtilsTest {

    @Test
    public void roundTripKeepsChineseAndEmojiKeys() {
        String text = "今天天气不错[微笑][大笑] ok!";
        assertEquals(text, FaceStrUtils.decode(FaceStrUtils.encode(text)));
    }

    @Test
    public void decodeOfConcatenatedCodesIsConcatenatedText() {
        // 调用方先编码“【地区】”，再拼上服务器返回的已编码内容
        String area = "【杭州】";
        String content = "招租[害羞]";
        assertEquals(area + content,
                FaceStrUtils.decode(FaceStrUtils.encode(area) + FaceStrUtils.encode(content)));
    }
}
