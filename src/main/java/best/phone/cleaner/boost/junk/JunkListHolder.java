/*
 * Stores a list of JunkInfo with a timestamp. A null list leaves the field null, not empty, and a
 * given list is copied only shallowly.
 */
package best.phone.cleaner.boost.junk;

import best.phone.cleaner.boost.model.JunkInfo;

import java.util.ArrayList;
import java.util.List;

public class JunkListHolder {
    private List<JunkInfo> junkList;
    private long timestamp;

    public JunkListHolder(List<JunkInfo> junkList, long timestamp) {
        if (junkList != null) {
            this.junkList = new ArrayList<JunkInfo>(junkList);
        }
        this.timestamp = timestamp;
    }

}
