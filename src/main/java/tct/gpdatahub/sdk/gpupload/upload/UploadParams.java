/*
 * Describes one upload: target URL, local file and the directory for its split chunks, a range of
 * record IDs, a failure count and extra parameters. Instances come from UploadParamsBuilder, the
 * full constructor, or Parcel through CREATOR, and each carries a random uploadId that alone
 * decides equality. writeToParcel and CREATOR must keep the same field order. Only localPath,
 * splitFilesDir, failedTimes and addParams can change after construction.
 */
package tct.gpdatahub.sdk.gpupload.upload;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;
import java.util.UUID;

import tct.gpdatahub.sdk.model.event.EventType;

public class UploadParams extends UploadParamsBase implements Parcelable {

    /**
     * Every construction draws a fresh UUID, so two objects built from identical values are never
     * equal; CREATOR overwrites it with the parceled id so an unparceled copy equals its source.
     */
    private String uploadId = UUID.randomUUID().toString();// 唯一标识
    private String date; // 数据日期
    private String url; // 上传的URL
    private String localPath; // 文件在本地的上传路径
    private String splitFilesDir; // 上传文件分段缓存的父路径
    private String fileName; // 文件名称
    private String fileType; // 文件类型
    private int failedTimes = 0; // 上传失败的次数
    /**
     * Objects made with the no-arg constructor start these record IDs at 0, while the builder
     * defaults them to -1.
     */
    private long startRecordId = 0L; // 要上传记录的ID
    private long unloadRecordId = 0L;
    private long endRecordId = 0L; // 最后一条数据的ID
    private int eventType = 0; // 上传数据中对应事件的类型
    private String addParams; // 附带的参数

    /**
     * Reads fields in the exact order writeToParcel writes them; reordering one side, for example
     * two readLong calls, would silently swap startRecordId and unloadRecordId.
     */
    public static final Creator<UploadParams> CREATOR = new Creator<UploadParams>() {

        @Override
        public UploadParams[] newArray(int size) {
            return new UploadParams[size];
        }

        @Override
        public UploadParams createFromParcel(Parcel source) {
            UploadParams params = new UploadParams();
            params.uploadId = source.readString();
            params.date = source.readString();
            params.url = source.readString();
            params.localPath = source.readString();
            params.splitFilesDir = source.readString();
            params.fileName = source.readString();
            params.fileType = source.readString();
            params.failedTimes = source.readInt();
            params.startRecordId = source.readLong();
            params.unloadRecordId = source.readLong();
            params.endRecordId = source.readLong();
            params.eventType = source.readInt();
            params.addParams = source.readString();
            return params;
        }
    };

    /**
     * Takes no uploadId, so the object keeps the UUID generated by the field initializer.
     */
    public UploadParams(String date, String url, String localPath, String splitFilesDir, String fileName,
            String fileType, int failedTimes, long startRecordId, long unloadRecordId, long endRecordId, int eventType,
            String addParams) {
        this.date = date;
        this.url = url;
        this.localPath = localPath;
        this.splitFilesDir = splitFilesDir;
        this.fileName = fileName;
        this.fileType = fileType;
        this.failedTimes = failedTimes;
        this.startRecordId = startRecordId;
        this.unloadRecordId = unloadRecordId;
        this.endRecordId = endRecordId;
        this.eventType = eventType;
        this.addParams = addParams;
    }

    public UploadParams() {
    }

    @Override
    @Deprecated
    public int getEventType() {
        return eventType;
    }

    /**
     * Turns the numeric eventType into its name through EventType.
     */
    public String getEventTypeName() {
        return EventType.getName(eventType);
    }

    @Override
    public String getUploadId() {
        return uploadId;
    }

    @Override
    public String getDate() {
        return date;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public String getSplitFilesDir() {
        return splitFilesDir;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public String getFileType() {
        return fileType;
    }

    @Override
    public int getFailedTimes() {
        return failedTimes;
    }

    @Override
    public long getStartRecordId() {
        return startRecordId;
    }

    @Override
    public long getUnloadRecordId() {
        return unloadRecordId;
    }

    @Override
    public long getEndRecordId() {
        return endRecordId;
    }

    @Override
    public String getAddParams() {
        return addParams;
    }

    /**
     * These four setters are the only way to change an instance after construction.
     */
    @Override
    public void setLocalPath(String filePath) {
        localPath = filePath;
    }

    @Override
    public void setSplitFilesDir(String mSplitFilesDir) {
        this.splitFilesDir = mSplitFilesDir;
    }

    @Override
    public void setFailedTimes(int failedTimes) {
        this.failedTimes = failedTimes;
    }

    @Override
    public void setAddParams(String params) {
        addParams = params;
    }

    @Override
    public String toString() {
        // Lists every field, the uploadId included, for logging.
        return "UploadParams [mUploadId=" + uploadId + ", mDate=" + date + ", mUrl=" + url + ", mLocalPath="
                + localPath + ", mSplitFilesDir=" + splitFilesDir + ", mFileName=" + fileName + ", mFileType="
                + fileType + ", mFailedTimes=" + failedTimes + ", mStartRecordId=" + startRecordId
                + ", mUnloadRecordId=" + unloadRecordId + ", mEndRecordId=" + endRecordId + ", mEventType=" + eventType
                + ", mAddParams=" + addParams + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here defines the parcel format that CREATOR reads back.
        dest.writeString(this.uploadId);
        dest.writeString(this.date);
        dest.writeString(this.url);
        dest.writeString(this.localPath);
        dest.writeString(this.splitFilesDir);
        dest.writeString(this.fileName);
        dest.writeString(this.fileType);
        dest.writeInt(this.failedTimes);
        dest.writeLong(this.startRecordId);
        dest.writeLong(this.unloadRecordId);
        dest.writeLong(this.endRecordId);
        dest.writeInt(this.eventType);
        dest.writeString(this.addParams);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        // Requires the exact class, so an instance of a subclass never equals an UploadParams.
        if (UploadParams.class != obj.getClass()) {
            return false;
        }

        // Only uploadId is compared; URL, paths and record IDs play no part.
        return Objects.equals(uploadId, ((UploadParams) obj).uploadId);
    }

    @Override
    public int hashCode() {
        // The same value for every instance, which keeps hashCode consistent with equals since
        // equal objects share it.
        return 0;
    }

    /**
     * Collects values with chainable setters and passes them unchanged to the full constructor;
     * nothing is validated, so unset strings reach the UploadParams as null.
     */
    public static class UploadParamsBuilder {
        private String date = null; // 数据日期
        private String url = null; // 上传的URL
        private String localPath = null; // 文件在本地的上传路径
        private String splitFilesDir = null;// 上传文件分段缓存的父路径
        private String fileName = null; // 文件名称
        private String fileType = null; // 文件类型
        private int failedTimes = 0; // 上传失败的次数
        /**
         * Builder defaults for the three record IDs are -1, unlike the 0 of the fields in
         * UploadParams.
         */
        private long startRecordId = -1; // 要上传记录的ID
        private long unloadRecordId = -1;
        private long endRecordId = -1; // 最后一条数据的ID
        private int eventType = 0; // 上传数据中对应事件的类型
        private String addParams = null;// 附带的参数

        public UploadParamsBuilder setDate(String date) {
            this.date = date;
            return this;
        }

        public UploadParamsBuilder setUrl(String url) {
            this.url = url;
            return this;
        }

        public UploadParamsBuilder setLocalPath(String localPath) {
            this.localPath = localPath;
            return this;
        }

        /**
         * Returns void, so unlike the other setters it cannot sit in a chain and must be called as
         * its own statement.
         */
        public void setSplitFilesDir(String mSplitFilesDir) {
            this.splitFilesDir = mSplitFilesDir;
        }

        public UploadParamsBuilder setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public UploadParamsBuilder setFileType(String fileType) {
            this.fileType = fileType;
            return this;
        }

        public UploadParamsBuilder setFailedTimes(int failedTimes) {
            this.failedTimes = failedTimes;
            return this;
        }

        public UploadParamsBuilder setStartRecordId(long startRecordId) {
            this.startRecordId = startRecordId;
            return this;
        }

        public UploadParamsBuilder setUnloadRecordId(long unloadRecordId) {
            this.unloadRecordId = unloadRecordId;
            return this;
        }

        public UploadParamsBuilder setEndRecordId(long endRecordId) {
            this.endRecordId = endRecordId;
            return this;
        }

        @Deprecated
        public UploadParamsBuilder setEventType(int eventType) {
            this.eventType = eventType;
            return this;
        }

        public UploadParamsBuilder setAddParams(String addParams) {
            this.addParams = addParams;
            return this;
        }

        /**
         * Each call yields a new uploadId, so two builds from one builder are not equal.
         */
        public UploadParams build() {
            return new UploadParams(date,
                    url,
                    localPath,
                    splitFilesDir,
                    fileName,
                    fileType,
                    failedTimes,
                    startRecordId,
                    unloadRecordId,
                    endRecordId,
                    eventType,
                    addParams);
        }
    }

}
