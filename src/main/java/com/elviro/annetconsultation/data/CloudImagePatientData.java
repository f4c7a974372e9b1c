/*
 * Caches two text blobs for a cloud-image patient, base info and PACS report, each read in full
 * from a .txt file under FileAccessor.CLOUD_IMAGE_PATIENTDATA_PATH. Each getter reads its file
 * again whenever its cached string is empty. cleanData empties both strings and deletes that path
 * through FileTools.
 */
package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.tools.FileTools;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class CloudImagePatientData {
    /**
     * An empty string means not loaded, so an empty file is re-read on every get.
     */
    private static String patientPacsReport = "";
    private static String patientBaseInfo = "";



    public static String getPatientBaseInfo() {
        if(StringUtil.StringisEmpty(patientBaseInfo)){
            resetPatientData("BASEINFO");
        }
        return patientBaseInfo;
    }


    public static String getPatientPacsReport() {
        if(patientPacsReport == null || "".equals(patientPacsReport)){
            resetPatientData("PACSREPORT");
        }
        return patientPacsReport;
    }

    public static void cleanData(){
        patientBaseInfo = "";
        patientPacsReport = "";
        try {
            FileTools.deleteFile(FileAccessor.CLOUD_IMAGE_PATIENTDATA_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //一次性读取文件内容
    private static void resetPatientData(String file){
        // Any name other than "BASEINFO" fills patientPacsReport.
        if ("BASEINFO".equals(file)) {
            patientBaseInfo = readPatientDataFromLocal(file);
        } else {
            patientPacsReport = readPatientDataFromLocal(file);
        }

    }


    //一次性读取文件内容
    public static String readPatientDataFromLocal(String fileName) {
        StringBuilder str = new StringBuilder();
        FileReader fr = null;
        try {
            //创建文件字符输入流对象
            fr = new FileReader(new File(FileAccessor.CLOUD_IMAGE_PATIENTDATA_PATH + fileName + ".txt"));
            // Reads in chunks of 102400 characters and appends each chunk until read returns -1.
            char[] cs = new char[1024*100];
            int num;
            while((num = fr.read(cs)) != -1){
                String string = new String(cs, 0, num);
                str.append(string);
            }
        } catch (Exception e) {
            // Any failure, including a missing file, returns "" and discards partial content, so
            // the getter retries on its next call.
            return "";
        }finally {
            if(fr != null){
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str.toString();
    }


}
