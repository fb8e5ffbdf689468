package treemap;

import java.io.File;
import java.io.IOException;

import standin.LcaReconciliation;

/** Stand-in for a TreeMap project (stubs/ only): one TreeMap/Jane NEXUS file, solved by {@link LcaReconciliation}. */
public class Project {

    private final File file;
    private Tanglegram tanglegram;

    public Project(File file) {
        this.file = file;
    }

    public void solve() throws IOException {
        tanglegram = new Tanglegram(new CophyMap(new LcaReconciliation(file)));
    }

    public Tanglegram getTanglegram() {
        return tanglegram;
    }
}
