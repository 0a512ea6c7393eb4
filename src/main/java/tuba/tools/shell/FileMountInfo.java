/*
 * Serializable description of one mount: its device, its mount point and whether it is mounted
 * read-write. Fields default to empty strings and false, so callers can compare mount-point
 * lengths without null checks.
 */
package tuba.tools.shell;

import java.io.Serializable;

public class FileMountInfo implements Serializable {

	private String device = "";
	private String mountPoint = "";
	private boolean rw = false;


	/**
	 * Builds a new instance field by field, so later setter calls on either copy leave the other
	 * unchanged.
	 */
	public FileMountInfo copy() {
		FileMountInfo fileMountInfo = new FileMountInfo();
		fileMountInfo.setDevice(device);
		fileMountInfo.setMountPoint(mountPoint);
		fileMountInfo.setRw(rw);
		return fileMountInfo;
	}

	public void setMountPoint(String pMountPoint) {
		mountPoint = pMountPoint;
	}

	public String getMountPoint() {
		return mountPoint;
	}

	public void setRw(boolean pRw) {
		rw = pRw;
	}

	public boolean isRw() {
		return rw;
	}

	public void setDevice(String pDevice) {
		device = pDevice;
	}

	public String getDevice() {
		return device;
	}

}
