/*
 * Pairs an object with a counter that starts at zero and moves one step per call. The hash comes
 * from the object alone, but equality also needs equal counts, so two counters for one symbol
 * differ once their counts do.
 */
package fsa.machine;

import java.io.Serializable;

public class ReferenceCount implements Serializable {
    Object obj;
    int count;

    public ReferenceCount(Object o) {
        obj = o;
        count = 0;
    }


    public int getCount() {
        return count;
    }


    public void incrementCount() {
        count++;
    }


    public void decrementCount() {
        count--;
    }


    protected Object getObj() {
        return obj;
    }


    public int hashCode() {
        return obj.hashCode();
    }


    public String toString() {
        return obj.toString() + " count: " + String.valueOf(count);
    }


    public boolean equals(Object o) {
        if (o instanceof ReferenceCount) {
            ReferenceCount rc = (ReferenceCount) o;
            return obj.equals(rc.obj) && count == rc.count;
        } else
            return false;
    }
}
