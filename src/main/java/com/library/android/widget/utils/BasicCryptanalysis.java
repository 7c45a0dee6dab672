/*
 * Wraps an encryptor that is supplied at run time through setCryptanalysis, which must be called
 * before encrypt or decrypt. encrypt applies the encryptor and then escapes "=", "+" and "&" as
 * %3D, %2B and %26. decrypt undoes that escaping before it decrypts.
 */
package com.library.android.widget.utils;

public class BasicCryptanalysis {
    public static ICryptanalysis cryptanalysis;

    public static ICryptanalysis getCryptanalysis() {
        return cryptanalysis;
    }

    public static void setCryptanalysis(ICryptanalysis cryptanalysis) {
        BasicCryptanalysis.cryptanalysis = cryptanalysis;
    }

    public static String encrypt(String string) throws Exception {
        String encryptStr = getCryptanalysis().encrypt(string);
        String replaceStr = replaceSpecSymbToSign(encryptStr);//替换特殊字符变成ASCII
        return replaceStr;
    }

    public static String decrypt(String string) throws Exception {
        String replaceStr = replaceSignToSpecSymb(string);//ASCII变回特殊字符
        return getCryptanalysis().decrypt(replaceStr);
    }

    /**
     * 替换特殊字符变成ASCII
     *
     * @param string
     */
    public static String replaceSpecSymbToSign(String string) {
        // Example: "ab+c=" becomes "ab%2Bc%3D".
        return string.replaceAll("\\=", "%3D").replaceAll("\\+", "%2B").replaceAll("\\&", "%26");
    }

    /**
     * ASCII变回特殊字符
     *
     * @param string
     */
    public static String replaceSignToSpecSymb(String string) {
        // Only the upper-case forms are turned back, so "%2b" is left as it is.
        return string.replaceAll("\\%3D", "=").replaceAll("\\%2B", "+").replaceAll("\\%26", "&");
    }

    public interface ICryptanalysis {
        String encrypt(String string);

        String decrypt(String str);
    }
}
