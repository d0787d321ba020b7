/*
 * Gson target for one uploaded image; the field name Path matches the JSON key.
 */
package com.jalbetia.ulife.bean;

import java.io.Serializable;

/**
 * 上传图片的返回项
 */
public class ImgList implements Serializable {
    private static final long serialVersionUID = 1L;
    private String Path;// 图片路径

    public String getPath() {
        return Path;
    }
}
