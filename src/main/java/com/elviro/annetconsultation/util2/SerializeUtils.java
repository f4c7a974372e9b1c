/*
 * Stores one Java-serialized object in the private SharedPreferences file login_data_save under
 * the key netLogin. saveObject serializes the object with ObjectOutputStream, turns the bytes into
 * uppercase hex with bytesToHexString and commits the string. loadObject reads that string back,
 * decodes it with hexStringToBytes and deserializes it. For valid input the two hex helpers undo
 * each other.
 */
package com.elviro.annetconsultation.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SerializeUtils {

    /**
     * 将十六进制的字符串表示形式转换为字节数组。
     *
     * @param str 字符串
     * @return 字节数组
     */
    public static byte[] hexStringToBytes(String str) {
        // Lowercase digits are accepted because the text is uppercased first, and surrounding
        // whitespace is trimmed. An odd length or any non-hex character returns null, and an empty
        // string gives an empty array.
        String tmpHex = str.toUpperCase().trim();
        if (tmpHex.length() % 2 != 0) {
            return null;
        }
        byte[] result = new byte[tmpHex.length() / 2];
        // Each pass reads two characters, since i also advances inside the body. For "1A", '1'
        // gives 1, which is shifted to 16, then 'A' adds 10 for 26; i is 1 at that point, and 1 /
        // 2 stores the byte at index 0.
        for (int i = 0; i < tmpHex.length(); i++) {
            //十进制字符 ，处理高4位
            int tempInt;
            if (tmpHex.charAt(i) >= '0' && tmpHex.charAt(i) <= '9') {
                tempInt = tmpHex.charAt(i) - '0';
                //大写字母
            } else if (tmpHex.charAt(i) >= 'A' && tmpHex.charAt(i) <= 'F') {
                tempInt = tmpHex.charAt(i) - 'A' + 10;
            } else {
                return null;
            }
            tempInt <<= 4;
            //处理低4位
            i++;
            if (tmpHex.charAt(i) >= '0' && tmpHex.charAt(i) <= '9') {
                tempInt += tmpHex.charAt(i) - '0';
            } else if (tmpHex.charAt(i) >= 'A' && tmpHex.charAt(i) <= 'F') {
                tempInt += tmpHex.charAt(i) - 'A' + 10;
            } else {
                return null;
            }
            result[i / 2] = (byte) tempInt;
        }
        return result;
    }

    /**
     * 将字节数组按转为十六进制字符串表示形式。
     *
     * @param bytes 字节数组
     * @return 字符串
     */
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        } else if (bytes.length == 0) {
            return "";
        } else {
            StringBuffer stringBuffer = new StringBuffer(bytes.length);
            String hexString;
            for (int i = 0; i < bytes.length; ++i) {
                // Masking with 255 keeps negative bytes positive: byte -1 becomes 255 and prints
                // "FF", while 10 prints "a", which is zero-padded and uppercased to "0A".
                hexString = Integer.toHexString(255 & bytes[i]);
                if (hexString.length() < 2) {
                    stringBuffer.append(0);
                }
                stringBuffer.append(hexString.toUpperCase());
            }
            return stringBuffer.toString();
        }
    }

    /***
     * 读取对象
     */
    public static Object loadObject(Context context) {
        Object t = null;
        try {
            SharedPreferences preferences = context.getSharedPreferences("login_data_save", Context.MODE_PRIVATE);
            // A missing key, a blank value, or a stream or class error each give null; otherwise
            // the caller must cast the result to the saved type.
            if (preferences.contains("netLogin")) {
                String str = preferences.getString("netLogin", "");
                if (CommonUtil.isBlank(str)) {
                    return null;
                }
                byte[] bytes = SerializeUtils.hexStringToBytes(str);
                ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                ObjectInputStream objectInputStream = new ObjectInputStream(stream);
                // readObject rebuilds the class named in the stored bytes, so that class must
                // still exist; otherwise ClassNotFoundException leads to null.
                t = objectInputStream.readObject();
            }
        } catch (StreamCorruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return t;
    }

    /***
     * 保存对象。
     */
    public static void saveObject(Context context, Object object) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("login_data_save", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();

            //创建一个ByteArrayOutputStream流对象
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            //将arrayOutputStream包装成ObjectOutputStream
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(arrayOutputStream);
            // The object graph must be Serializable; otherwise writeObject throws
            // NotSerializableException, an IOException, and nothing is saved.
            objectOutputStream.writeObject(object);

            byte[] bytes = arrayOutputStream.toByteArray();

            String str = SerializeUtils.bytesToHexString(bytes);

            editor.putString("netLogin", str);
            // commit writes synchronously, so loadObject sees the new value as soon as this
            // returns.
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("", "保存obj失败");
        }
    }

}
