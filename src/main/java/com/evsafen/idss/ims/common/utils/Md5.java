package com.evsafen.idss.ims.common.utils;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

/**
 * MD5 digest of UTF-8 text as lower-case hex.
 */
public class Md5 {

    public static String encode(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
