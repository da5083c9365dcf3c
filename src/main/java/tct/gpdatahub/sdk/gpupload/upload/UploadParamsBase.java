package tct.gpdatahub.sdk.gpupload.upload;

/**
 * What an upload descriptor tells about one upload.
 */
public abstract class UploadParamsBase {
    public abstract int getEventType();

    public abstract String getUploadId();

    public abstract String getDate();

    public abstract String getUrl();

    public abstract String getLocalPath();

    public abstract String getSplitFilesDir();

    public abstract String getFileName();

    public abstract String getFileType();

    public abstract int getFailedTimes();

    public abstract long getStartRecordId();

    public abstract long getUnloadRecordId();

    public abstract long getEndRecordId();

    public abstract String getAddParams();

    public abstract void setLocalPath(String localPath);

    public abstract void setSplitFilesDir(String splitFilesDir);

    public abstract void setFailedTimes(int failedTimes);

    public abstract void setAddParams(String addParams);
}
