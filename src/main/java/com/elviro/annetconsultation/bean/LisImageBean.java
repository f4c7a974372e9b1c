/*
 * Builds full image addresses for one record from a '|'-separated list of file names and a shared
 * path prefix. id, patientSno and num are carried alongside unchanged. The int fields default to
 * -1 and the strings to "" until they are set.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.util2.CommonUtil;

import java.util.ArrayList;

/**
 * Lis图片类 存放lis图片数据
 *
 */


public class LisImageBean {
    /*图片信息字段*/
    private String imageInfo = "";
    /*id*/
    private int id = -1;
    /*患者唯一标识码*/
    private String patientSno = "";
    /*图片前缀路径*/
    private String lisImagePath = "";
    /*图片编号*/
    private int num = -1;

    public LisImageBean() {
    }

    public LisImageBean(String imageInfo, int id, String patientSno, String lisImagePath, int num) {
        this.imageInfo = imageInfo;
        this.id = id;
        this.patientSno = patientSno;
        this.lisImagePath = lisImagePath;
        this.num = num;
    }

    /**
     * 主要用于拼接所有的路径地址，获取所有的图片地址
     *
     * @return 所有的图片地址
     */
    public ArrayList<String> getAllImageUrl() {
        ArrayList<String> imageUrlList = new ArrayList<>();
        // Both imageInfo and the prefix must be non-blank according to CommonUtil.isBlank;
        // otherwise the method returns an empty list, not null.
        if (!CommonUtil.isBlank(imageInfo) && !CommonUtil.isBlank(lisImagePath)) {
            // The pipe is escaped because split takes a regex. "a.jpg|b.jpg" with prefix "/img"
            // yields "/img/a.jpg" and "/img/b.jpg", and split drops any trailing empty pieces.
            String[] imageInfoArr = imageInfo.split("\\|");
            for (String str_temp : imageInfoArr) {
                // A '/' is inserted only when the prefix lacks one, so "/img/" and "/img" give the
                // same addresses.
                if (lisImagePath.endsWith("/")) {
                    imageUrlList.add(lisImagePath + str_temp);
                } else {
                    imageUrlList.add(lisImagePath + "/" + str_temp);
                }
            }
        }
        return imageUrlList;
    }

    public int getId() {
        return id;
    }

    public String getImageInfo() {
        return imageInfo;
    }

    public String getLisImagePath() {
        return lisImagePath;
    }

    public int getNum() {
        return num;
    }

    public String getPatientSno() {
        return patientSno;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageInfo(String imageInfo) {
        this.imageInfo = imageInfo;
    }

    public void setLisImagePath(String lisImagePath) {
        this.lisImagePath = lisImagePath;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setPatientSno(String patientSno) {
        this.patientSno = patientSno;
    }
}
