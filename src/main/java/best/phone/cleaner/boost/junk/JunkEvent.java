/*
 * Holds a JunkInfo, a progress value and a status code. CleanerService posts one through EventBus
 * with null info, progress 100 and status 2.
 */
package best.phone.cleaner.boost.junk;

import best.phone.cleaner.boost.model.JunkInfo;

public class JunkEvent {
    private JunkInfo info;
    private int progress = 0;
    private int status = 0;

    public JunkEvent(JunkInfo info, int progress, int status) {
        this.info = info;
        this.progress = progress;
        this.status = status;
    }

    public JunkInfo getInfo() {
        return info;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

}
