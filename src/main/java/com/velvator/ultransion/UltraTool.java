/*
 * Turns an SSID and password, or plain numbers, into a list of raw audio resource IDs.
 * sendUltranson frames the two strings into a byte message with a length byte and an additive
 * checksum, then converts the message to hex characters. It turns each hex digit into a decimal
 * string and marks repeated neighbouring digits with 16. sendUltra then maps each value from 0 to
 * 16 to one R.raw clip. getInstance creates one shared instance on its first call.
 */
package com.velvator.ultransion;

import java.util.ArrayList;
import java.util.Collections;

import jieli.kay.devwlanctrl.coder.BufChangeHex;

public class UltraTool {
    private final String tag = this.getClass().getSimpleName();
    private static UltraTool mUltra;

    private UltraTool() {
    }

    public static UltraTool getInstance() {
        if (mUltra == null) {
            mUltra = new UltraTool();
        }
        return mUltra;
    }

    /**
     * 十六进制字符转换为十进制字符串 0-15，空格转为空串
     *
     * @param hex 十六进制
     */
    private String hex2decimal(String hex) {
        // Digits come back zero-padded ("07"), a to f come back as "10" to "15", and a space
        // returns an empty string that the caller drops. Any other character makes parseInt throw
        // NumberFormatException, which is not caught here.
        String index = "";
        if (hex.equals(" ")) {
            index = "";
        } else if (hex.equals("a")) {
            index = String.valueOf(10);
        } else if (hex.equals("b")) {
            index = String.valueOf(11);
        } else if (hex.equals("c")) {
            index = String.valueOf(12);
        } else if (hex.equals("d")) {
            index = String.valueOf(13);
        } else if (hex.equals("e")) {
            index = String.valueOf(14);
        } else if (hex.equals("f")) {
            index = String.valueOf(15);
        } else {
            int hexInt = Integer.parseInt(hex);
            if ((hexInt > 9) || (hexInt < 0)) {
                index = "";
            } else {
                index = "0" + Integer.toString(hexInt);
            }
        }
        return index;
    }

    /**
     * 把数字转换为超声波音频资源ID
     *
     * @param dataSource 0 到 16 的数字字符串
     */
    public ArrayList<Integer> sendUltra(String[] dataSource) {
        ArrayList<Integer> mFreqList = new ArrayList<>();
        ArrayList<String> tempList = new ArrayList<String>();
        Collections.addAll(tempList, dataSource);
        if (mFreqList.size() > 0) {
            mFreqList.clear();
        }
        for (int i = 0; i < tempList.size(); i++) {
            String numText = tempList.get(i);
            int num = -1;
            try {
                // Both "05" and "5" parse to 5, so the padding from hex2decimal makes no
                // difference. Values outside 0..16 and unparsable text are skipped, so the result
                // can be shorter than the input.
                num = Integer.parseInt(numText);
                if (num < 0 || num >= 17) continue;
                int result = getUltraNum(num);
                if (result >= 0) {
                    mFreqList.add(result);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return mFreqList;
    }

    /**
     * Returns -1 for numbers without a clip, and sendUltra filters those out.
     */
    private int getUltraNum(int num) {
        int soundID = -1;
        switch (num) {
            case 0:
                soundID = R.raw.s0;
                break;
            case 1:
                soundID = R.raw.s1;
                break;
            case 2:
                soundID = R.raw.s2;
                break;
            case 3:
                soundID = R.raw.s3;
                break;
            case 4:
                soundID = R.raw.s4;
                break;
            case 5:
                soundID = R.raw.s5;
                break;
            case 6:
                soundID = R.raw.s6;
                break;
            case 7:
                soundID = R.raw.s7;
                break;
            case 8:
                soundID = R.raw.s8;
                break;
            case 9:
                soundID = R.raw.s9;
                break;
            case 10:
                soundID = R.raw.s10;
                break;
            case 11:
                soundID = R.raw.s11;
                break;
            case 12:
                soundID = R.raw.s12;
                break;
            case 13:
                soundID = R.raw.s13;
                break;
            case 14:
                soundID = R.raw.s14;
                break;
            case 15:
                soundID = R.raw.s15;
                break;
            case 16:
                soundID = R.raw.s16;
                break;
            default:
        }
        return soundID;
    }

    /***
     * 发送超声波长消息格式
     */
    public ArrayList<Integer> sendUltranson(String ssid, String pwd)
            throws Exception {
        byte[] ssidbuff = null;
        byte[] pwdbuff = null;
        int pwdLen = 0;

        // The SSID is required and limited to 33 characters, and the password is optional and
        // limited to 63; the limits count characters, not GBK bytes.
        if (ssid == null || ssid.length() > 33) {
            throw new Exception(" ssid length err");
        }
        if (pwd != null && pwd.length() > 63) {
            throw new Exception(" pwd length err");
        }
        ssidbuff = ssid.getBytes("GBK");
        if (pwd != null) {
            pwdbuff = pwd.getBytes("GBK");
            pwdLen = pwdbuff.length;
        }

        // The message layout is 'J', 'L', total length, SSID bytes, 0x02, password bytes, 0x03,
        // checksum. For SSID "ab" and no password, allValueBuffLength is 4 and value has 8 bytes:
        // length byte 8, 0x02 at index 5, 0x03 at 6 and the checksum at 7.
        int allValueBuffLength = ssidbuff.length + 1 + pwdLen
                + 1;
        byte value[] = new byte[allValueBuffLength + 3 + 1];
        value[0] = 'J';
        value[1] = 'L';
        value[2] = (byte) (allValueBuffLength + 3 + 1);
        System.arraycopy(ssidbuff, 0, value, 0 + 3, ssidbuff.length);
        value[0 + 3 + ssidbuff.length] = 0x02;
        if (pwdbuff != null) {
            System.arraycopy(pwdbuff, 0, value, 0 + 3 + 1
                    + ssidbuff.length, pwdLen);

        }
        value[0 + 3 + 1 + ssidbuff.length
                + pwdLen] = 0x03;

        // Adds every byte except the last as signed values, and the low 8 bits of the sum go into
        // the final slot.
        int checkSum = 0;
        for (int k = 0; k < value.length - 1; k++) {
            checkSum += value[k];
        }

        value[allValueBuffLength + 2 + 1] = (byte) checkSum;

        char[] hexString = BufChangeHex.encodeHex(value, true);//把字节转成十六进制字符

        String[] tmpArray = new String[hexString.length];
        // Sized to keep two characters out of every three, matching hex text with one separator
        // per byte.
        String[] ultraArray = new String[(hexString.length / 3) * 2];
        int j = 0;
        for (int i = 0; i < hexString.length; i++) {//去除空格
            tmpArray[i] = hex2decimal(String.valueOf(hexString[i]));
            if (!tmpArray[i].equals("")) {
                ultraArray[j++] = tmpArray[i];//跳过为空的情况
            }
        }
        //此处还要去除相邻的重复数字--必须去除，否则无法判断是两个e还是1个e
        for (int i = 0; i < ultraArray.length; i++) {
            if (i + 1 < ultraArray.length && ultraArray[i].equals(ultraArray[i + 1])) {
                ultraArray[i + 1] = "16";
            }
        }
        return sendUltra(ultraArray);
    }
}
