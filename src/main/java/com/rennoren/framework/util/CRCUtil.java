/*
 * Computes a one-byte XOR checksum over data given as a hex string: hexStrToByte decodes it,
 * getXor folds the bytes, and byte2Hex prints the result as two uppercase digits.
 */
package com.rennoren.framework.util;

public class CRCUtil {

    public static void main(String[] args) {
        String hexString = "3BB30101430000000001204D310100000000000000023041D2D51F00000000000000000000000000000000";

        byte value = CRCUtil.getXor(CRCUtil.hexStrToByte(hexString));
        String s= CRCUtil.byte2Hex(value);

        System.out.println("CRC校验值："+s);
    }

    public static String getXorHexString(String hexString) {
        byte[] textBytes = CRCUtil.hexStrToByte(hexString);
        byte value = CRCUtil.getXor(textBytes);
        return CRCUtil.byte2Hex(value);
    }

    /**
     * 16进制字符串转字节数组
     *
     * @param inHex
     * @return byte数组
     */
    public static byte[] hexStrToByte(String inHex) {
        int len=inHex.length()/2;
        byte result[]=new byte[len];
        char[] array=inHex.toCharArray();
        for(int i=0;i<len;++i){
            // Each byte is two digits looked up in an uppercase table, so "3B" becomes 3<<4|11,
            // which is 0x3B; lowercase digits are not found in the table.
            result[i]=(byte) ("0123456789ABCDEF".indexOf(array[i*2])<<4|
                    "0123456789ABCDEF".indexOf(array[i*2+1]));
        }
        return result;
    }


    /**
     * 将字节byte 表示为 两位十六进制
     *
     * @param b 字节
     * @return 两位十六进制
     */
    public static String byte2Hex(Byte b) {
        // A Byte is formatted as an unsigned 8-bit value, so -120 prints as "88".
        return String.format("%02x", b).toUpperCase();
    }



    /**
     * xor异或算法  对指定数组内容逐字节异或
     *
     * @param b   要计算的数组
     * @return 异或的结果，一个字节
     */
    public static byte getXor(byte[] b) {
        // Starts from the first byte, so the array must be non-empty; {0x3B, 0xB3} gives 0x88.
        byte result = b[0];
        for (int i = 1; i < b.length; i++) {
            result ^= b[i];
        }
        return result;
    }


    private static String getXORCheck(byte[] buf){
        char ch = 0;
        int nSize = buf.length;
        for(int i=0;i<nSize;i++){
            // The byte is sign-extended before the char cast, so a lone 0x88 yields char 0xFF88
            // and the string "ff88".
            ch=(char) (ch^buf[i]);
        }
        return String.format("%x",(int) ch);
    }
}
