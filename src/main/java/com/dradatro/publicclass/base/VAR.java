/*
 * Static holder of the web application's real path and the names of its upload, camera, backup and
 * temporary directories. realpath starts empty and RequestHandle fills it on the first request;
 * the others start as fixed relative names, and all but dataBackupPath have setters.
 */
package com.dradatro.publicclass.base;

public class VAR {
	private static String realpath = "";

	private static String uploadPath = "upload";
	private static String cameraPath = "camera";
	private static String dataBackupPath = "databackup";
	private static String tmpUploadPath = "temp";

	public static String getRealpath() {
		return realpath;
	}
	
	public static void setRealpath(String path) {
		realpath = path;
	}

	public static String getUploadPath() {
		return uploadPath;
	}
	public static String getTmpUploadPath() {
		return tmpUploadPath;
	}

	public static void setTmpUploadPath(String tmpUploadPath) {
		VAR.tmpUploadPath = tmpUploadPath;
	}
	
	public static void setUploadPath(String path) {
		uploadPath = path;
	}

	public static String getCameraPath() {
		return cameraPath;
	}

	public static void setCameraPath(String cameraPath) {
		VAR.cameraPath = cameraPath;
	}

	public static String getDataBackupPath() {
		return dataBackupPath;
	}
}
