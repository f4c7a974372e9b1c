/*
 * Describes one storage device: its path, label, mount point and partition.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class DevInfo {
    private String sysfs_path;
    private String label;
    private String mount_point;
    private String part;
}
