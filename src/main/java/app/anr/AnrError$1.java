package app.anr;

import java.util.Comparator;

final class AnrError$1 implements Comparator {
    Thread mainThread;

    AnrError$1() {
    }

    @Override
    public int compare(Object first, Object second) {
        return this.compareThreads((Thread)first, (Thread)second);
    }

    // Sorts the main thread last, the other threads by name in descending order
    public int compareThreads(Thread first, Thread second) {
        // Identical threads compare 0; the main thread goes after every other; others sort by
        // name, Z before A.
        return first == second?0:(first == this.mainThread?1:(second == this.mainThread?-1:second.getName().compareTo(first.getName())));
    }
}
