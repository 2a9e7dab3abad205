/*
 * Builds an encrypted request string. encodePacket creates a fresh 16-digit random key,
 * DES-encrypts the request bytes with it, and RSA-encrypts the key with a public key built from
 * fixed numbers. It then joins two 4-digit length headers, the encrypted key and the encrypted
 * body, and Base64-encodes the result. Values passed between the steps sit in static fields that
 * each call rewrites. Any exception is printed and turns into an empty string.
 */
package com.tordano.netticket.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class PacketEncryptor {

    private static String randomKey;
    private static byte[] encryptedBody;
    private static byte[] encryptedKey;
    private static byte[] keyLengthBytes;
    private static byte[] bodyLengthBytes = new byte[4];
    private static int bodyLength;
    private static String bodyLengthText;
    //DES的偏移IV
    private static byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
    private static int encryptedKeyLength;
    private static byte[] packet;

    public static String encodePacket(String realData) {
        try {
            // A new key per call, so each packet's body is encrypted under a different key.
            randomKey = randomDigits();
            //使用随机数对请求内容进行DES加密
            encryptedBody = desEncrypt(realData.getBytes(), randomKey);
            //获取加密后报文长度
            bodyLength = encryptedBody.length;
            //将报文长度转换为字符串，不足4位补零
            bodyLengthText = String.format("%04d", bodyLength);
            // The header holds ASCII digits, not a binary integer: a 24-byte body becomes the
            // bytes of "0024"; lengths of 10000 or more give five characters.
            bodyLengthBytes = bodyLengthText.getBytes();
            //使用RSA公钥加密随机数
            encryptedKey = rsaEncrypt(randomKey.getBytes(), buildPublicKey());
            //获取加密后密钥长度
            encryptedKeyLength = encryptedKey.length;
            //将随机数加密后长度转为字符串，不足4位补零
            String length = String.format("%04d", encryptedKeyLength);
            // Same four-digit ASCII form as the body length header.
            keyLengthBytes = length.getBytes();
            //依次拼接密钥长度、报文长度、已加密的随机数和已加密的请求内容
            packet = new byte[keyLengthBytes.length + bodyLengthBytes.length + encryptedKey.length + encryptedBody.length];
            // Layout is key length, body length, encrypted key, encrypted body; each copy starts
            // where the previous part ended. With a 16-byte key and a 24-byte body the parts start
            // at 0, 4, 8 and 24, and the total is 48.
            System.arraycopy(keyLengthBytes, 0, packet, 0, keyLengthBytes.length);
            System.arraycopy(bodyLengthBytes, 0, packet, keyLengthBytes.length, bodyLengthBytes.length);
            System.arraycopy(encryptedKey, 0, packet, bodyLengthBytes.length + keyLengthBytes.length, encryptedKey.length);
            System.arraycopy(encryptedBody, 0, packet, bodyLengthBytes.length + keyLengthBytes.length + encryptedKey.length, encryptedBody.length);
            //对拼接后的数据进行Base64编码
            return Base64.encodeToString(packet, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string tells callers that encoding failed; the cause is only printed.
        return "";
    }

    /**
     * 获取16位的随机数
     */
    public static String randomDigits() {
        // Each of the 16 characters is a digit 0 to 9 from SecureRandom, so the key text is always
        // 16 ASCII bytes.
        StringBuilder digits = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 16; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }


    /**
     * DES算法，加密
     *
     * @param content 待加密内容
     * @param key     加密的密钥
     * @return 加密后的数据
     * @throws InvalidAlgorithmParameterException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static byte[] desEncrypt(byte[] content, String key)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        // Every call uses the same IV from the static field.
        AlgorithmParameterSpec paramSpec = new IvParameterSpec(iv);

        // DESKeySpec reads the first 8 bytes of the array as the DES key.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes());
        SecretKeyFactory keyFactory = SecretKeyFactory
                .getInstance("DES");
        SecretKey secretKey = keyFactory.generateSecret(keySpec);
        // Only the algorithm is named, so the mode and padding are the provider's defaults.
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
        return cipher.doFinal(content);
    }

    public static byte[] rsaEncrypt(byte[] key, PublicKey keypub)
            throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        //RSA加密
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        // With NoPadding the input bytes are encrypted as one raw number, and the output is as
        // long as the modulus in bytes.
        cipher.init(Cipher.ENCRYPT_MODE, keypub);
        return cipher.doFinal(key);
    }

    public static PublicKey buildPublicKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The key is rebuilt from these decimal values on every call, and changing it means
        // changing both numbers here.
        BigInteger modulus = new BigInteger("207646289912133948385119178332944302201");//模数
        BigInteger publicExponent = new BigInteger("65537");  //公钥指数
        RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, publicExponent);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(rsaPublicKeySpec);
    }


}
