/*
 * Pairs a JunkInfo with a count; the constructor sets both private fields and no accessor reads
 * them.
 */
package best.phone.cleaner.boost.junk;

import best.phone.cleaner.boost.model.JunkInfo;

public class JunkCounter {
    private int count = 0;
    private JunkInfo junkInfo;

    public JunkCounter(JunkInfo junkInfo, int count) {
        this.junkInfo = junkInfo;
        this.count = count;
    }

}
