/*
 * Tells a folder of the user's own disk apart from a shared one by whether it carries share info.
 */
package com.elnoren.mobile.clouddisk;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

public class CloudFolderUtils {

    /**
     * A folder of the user's own disk; a folder of a share carries the share's info.
     */
    public static boolean isPersonalFolder(CloudDiskFile1 folder) {
        return folder.getShareInfo() == null;
    }
}
