/*
 * Holds one running process for the boost list and carries it between components through a Parcel.
 * writeToParcel and the Parcel constructor share one field order (three strings, two ints, a long,
 * then the checked flag as a byte), and CREATOR rebuilds objects through that constructor.
 */
package best.phone.cleaner.boost.utils.memory;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One running app process as the boost lists it. The icon is not parcelled: a copy that went
 * through a Parcel has none.
 */
public class AppProcessInfo implements Parcelable {
    // 包名
    public String packageName;
    // 进程名
    public String processName;
    // 应用名
    public String appName;
    public int pid;
    public int uid;
    // 占用内存, bytes
    public long memory;
    // 是否选中清理
    public boolean checked = true;
    public Drawable icon;

    /**
     * packageName, appName and memory stay unset until the caller fills them, and checked starts
     * true.
     */
    public AppProcessInfo(String processName, int pid, int uid) {
        this.processName = processName;
        this.pid = pid;
        this.uid = uid;
    }

    /**
     * Reads in exactly the order writeToParcel writes; a new field must go at the same place in
     * both, or every later field reads misaligned values.
     */
    protected AppProcessInfo(Parcel in) {
        packageName = in.readString();
        processName = in.readString();
        appName = in.readString();
        pid = in.readInt();
        uid = in.readInt();
        memory = in.readLong();
        // Any nonzero byte counts as checked; writeToParcel only ever writes 1 or 0.
        checked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(processName);
        dest.writeString(appName);
        dest.writeInt(pid);
        dest.writeInt(uid);
        dest.writeLong(memory);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no file descriptors.
        return 0;
    }

    public static final Creator<AppProcessInfo> CREATOR = new Creator<AppProcessInfo>() {
        @Override
        public AppProcessInfo createFromParcel(Parcel in) {
            return new AppProcessInfo(in);
        }

        @Override
        public AppProcessInfo[] newArray(int size) {
            return new AppProcessInfo[size];
        }
    };
}
