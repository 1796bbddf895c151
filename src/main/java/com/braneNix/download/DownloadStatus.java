/*
 * Three named states for a download, with None first.
 */
package com.braneNix.download;

public enum DownloadStatus {
	None, EnviromentError, SdcardError
}
