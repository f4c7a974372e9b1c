/*
 * Describes one medical file by date, headline, path, suffix, path type and title, each stored as
 * given and defaulting to "". Its one derived value is the bare file name, which it takes from the
 * path as the piece after the last backslash.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util2.CommonUtil;

/**
 * 电子病历数据类
 *
 */

public class MedicalFileBean {
    //日期
    private String fileDate = "";
    //标题
    private String fileHeadline = "";
    //文件路径
    private String filePath = "";
    /*文件后缀*/
    private String fileSuffix = "";
    //文件路径类型
    private String filePathType = "";
    //文件名
    private String fileTitle = "";

    public MedicalFileBean() {
        super();
    }

    public String getFileDate() {
        return fileDate;
    }

    /*获取文件标题*/
    public String getFileHeadline() {
        return fileHeadline;
    }

    /*用于获取仅仅文件名字（按反斜杠分隔后的最后一段）*/
    public String getFileOnlyName() {
        String fileName = "";
        // A blank path yields "". The path is split only when CommonUtil.isBlank says it has
        // content.
        if (!CommonUtil.isBlank(filePath)) {
            // The regex "\\\\" matches one literal backslash, so "D:\docs\report.pdf" gives
            // "report.pdf". A path without backslashes comes back whole.
            String[] path1 = filePath.split("\\\\");
            // split drops trailing empty strings, so a path made only of backslashes gives an
            // empty array, and the whole path is returned instead.
            if (path1.length > 0) {
                fileName = path1[path1.length - 1];
            } else {
                fileName = filePath;
            }
        }
        return fileName;

    }

    /*文件路径*/
    public String getFilePath() {
        return filePath;
    }

    public String getFilePathType() {
        return filePathType;
    }

    public String getFileSuffix() {
        return fileSuffix;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }

    public void setFileHeadline(String fileHeadline) {
        this.fileHeadline = fileHeadline;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFilePathType(String filePathType) {
        this.filePathType = filePathType;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MedicalFileBean{");
        sb.append("fileDate='").append(fileDate).append('\'');
        sb.append(", fileHeadline='").append(fileHeadline).append('\'');
        sb.append(", filePath='").append(filePath).append('\'');
        sb.append(", fileSuffix='").append(fileSuffix).append('\'');
        sb.append(", filePathType='").append(filePathType).append('\'');
        sb.append(", fileTitle='").append(fileTitle).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
