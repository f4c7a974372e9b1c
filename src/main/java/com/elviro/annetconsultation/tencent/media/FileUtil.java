/*
 * File helpers built around a cache directory that is chosen once, when the class loads: the
 * external cache if external storage is mounted, otherwise the app's internal files directory.
 * saveBitmap writes a PNG into that directory and returns its path. readFileBytes loads a whole
 * file by its path. isExternalStorageMounted drives the directory choice.
 */
package com.elviro.annetconsultation.tencent.media;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.util2.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件工具类
 */
public class FileUtil
{
    /**
     * 文件缓存目录,如果外存没有挂载则选择内部文件目录
     */
    private static final File CACHE_DIR = !isExternalStorageMounted()?
            CCPApplication.getInstance().getFilesDir():CCPApplication.getInstance().getExternalCacheDir();
    
    /**
     * 保存bitmap到文件中
     * @param bitmap bitmap对象
     * @param fileName 文件名
     * @return 文件存储路径或者null表示失败
     */
    public static String saveBitmap(Bitmap bitmap,String fileName){
        File imgFile = new File(CACHE_DIR, fileName);
        try {
            // createNewFile returns false when the name already exists. In that case nothing is
            // written and the existing file's path is still returned below.
            if (imgFile.createNewFile()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 0 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG,0,bos);
                byte[] bytes = bos.toByteArray();
                FileOutputStream fos = new FileOutputStream(imgFile);
                try {
                    fos.write(bytes);
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        } catch (IOException e) {
        	LogUtils.logExceptionMessage(e);
            e.printStackTrace();
            // On an I/O failure the partly written file is deleted, so the exists check below
            // fails and null is returned.
            imgFile.delete();
        }
        if (imgFile.exists()) {
            return imgFile.getAbsolutePath();
        }
        return null;
    }
    
    /**
     * 读取文件字节数据
     * @param fileName 待读取的文件名
     * @return 字节数组
     */
    static public byte[] readFileBytes(String fileName){
        byte[] result = null;
        try{
            FileInputStream inputStream = new FileInputStream(new File(fileName));
            try {
                result = new byte[inputStream.available()];
                inputStream.read(result);
            } finally {
                inputStream.close();
            }
        }catch(Exception e){
            e.printStackTrace();
            // Any failure, such as a missing file, is caught here and gives null instead of an
            // exception.
            return null;
        }
        return result;
    }
    
    /**
     * Returns true if the external storage is mounted.
     */
    public static boolean isExternalStorageMounted(){
        // The result decides CACHE_DIR during class loading, so a later mount or unmount does not
        // move the directory.
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            return true;
        }else{
            Log.e("FileUtil","ExternalStorage not mounted");
            return false;
        }
    }
}
