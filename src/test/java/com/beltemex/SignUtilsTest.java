package com.beltemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.beltemex.utils.SignUtils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;

import org.junit.Test;

/**
 * The request signature that every school call sends in its "sign" header (and the school server
 * checks): MD5 of the parameters sorted by name, then key, starttime and token.
 */
public class SignUtilsTest {

    private static String md5(String text) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    @Test
    public void signsSortedParamsThenKeyStarttimeAndToken() throws Exception {
        HashMap<String, Object> map = new HashMap<>();
        map.put("studentid", 5001);
        map.put("organid", "9001");
        map.put("date", "2026-12-01");
        assertEquals(md5("date=2026-12-01&organid=9001&studentid=5001&key=k&starttime=1000&token=t"),
                SignUtils.getSign(map, "k", "1000", "t"));

        // A number signs like its form text, since the form sends both as the same text.
        HashMap<String, Object> asText = new HashMap<>(map);
        asText.put("studentid", "5001");
        assertEquals(SignUtils.getSign(map, "k", "1000", "t"), SignUtils.getSign(asText, "k", "1000", "t"));

        // Each part is covered: another value, key, time or token gives another sign.
        String sign = SignUtils.getSign(map, "k", "1000", "t");
        HashMap<String, Object> other = new HashMap<>(map);
        other.put("studentid", 5002);
        assertNotEquals(sign, SignUtils.getSign(other, "k", "1000", "t"));
        assertNotEquals(sign, SignUtils.getSign(map, "k2", "1000", "t"));
        assertNotEquals(sign, SignUtils.getSign(map, "k", "1001", "t"));
        assertNotEquals(sign, SignUtils.getSign(map, "k", "1000", "t2"));
    }

    @Test
    public void emptyMapSignsOnlyKeyStarttimeAndToken() throws Exception {
        assertEquals(md5("key=k&starttime=1&token=t"), SignUtils.getSign(new HashMap<String, Object>(), "k", "1", "t"));
    }
}
