/*
 * Copies a cloud-disk file's resid, name and objectId into a new YunPan, with resid becoming its
 * id.
 */
package com.elnoren.mobile.clouddisk;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.resource.YunPan;

/**
 * 云盘文件的转换。
 */
public class CloudDiskUtil {
    public static YunPan toYunPan(CloudDiskFile1 file) {
        YunPan yunPan = new YunPan();
        yunPan.setId(file.getResid());
        yunPan.setName(file.getName());
        yunPan.setObjectId(file.getObjectId());
        return yunPan;
    }
}
