/*
 * Waits for a user request and moves the EFCP helper into the matching download state. A file
 * request switches to FileDownloadState with the caller's output stream, and a file-list request
 * switches to FileListDownloadState. Other events are left to the ErrorEventVisitor base
 * behaviour.
 */
package com.ralrevio.connector.conn.characteristics.efcp;

import com.ralrevio.connector.capabilities.EchoFitFileDownload;

import java.io.OutputStream;

class FileRequestState extends State {

    public FileRequestState(EFCP_Helper helper) {
        super(helper);
    }

    @Override
    public void handleEvent(Event event) {

        event.accept(new ErrorEventVisitor(event) {
            // User

            @Override
            public Object visitUsrGetFile(EchoFitFileDownload.FileInfo fileInfo, OutputStream os) {
                return downloadFile(fileInfo, os);
            }

            @Override
            public Object visitUsrGetFileList() {
                return listFiles();
            }

            public Void downloadFile(EchoFitFileDownload.FileInfo fileInfo, OutputStream os) {
                // The visitor's return value is discarded by handleEvent, so null is returned once
                // the state switch is made.
                switchState(new FileDownloadState(helper, os));
                return null;
            }

            public Void listFiles() {
                switchState(new FileListDownloadState(helper));
                return null;
            }
        });
    }
}
