/*
 * Replaces substrings by delegating to the dbutil StringUtil, and decodes hex and Base64 text.
 */
package net.symevan.j2ee.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * 字符串工具: 替换, 十六进制与Base64解码
 */
public class StringUtil {

  public static String replace(String src, String mod, String str) {
    return net.symevan.common.dbutil.StringUtil.replace(src, mod, str);
  }

  /** 十六进制字符串转为字节 */
  public static byte[] decodeHex(String hex) {
    // An odd trailing character is ignored: "0aFF" gives {10, -1}, since FF parses to 255 and
    // becomes -1 as a byte.
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }

  /** Base64字符串解码为文本 */
  public static String decodeBase64(String data) {
    // Invalid Base64 throws IllegalArgumentException; the decoded bytes are read as UTF-8.
    return new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8);
  }

}
